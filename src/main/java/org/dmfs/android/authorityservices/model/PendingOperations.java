package org.dmfs.android.authorityservices.model;

import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.parser.ProviderParser;
import app.dav.props.DavProperties;
import h.a.d.color.ColorProperties;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class that lets you read and write pending DAV entity operations from/to XML.
 */
public class PendingOperations
{
    /**
     * One registry shared by all instances.
     */
    private final static ProviderCollector registry = new ProviderCollector();

    /**
     * The descriptors of the operations a blob holds: the property update and the name and colour it sets. A descriptor
     * registers only when its holder class is loaded, so naming them here makes sure a blob read first in a fresh process
     * keeps these entries instead of skipping them as unknown elements.
     */
    private final static ColumnKeys<?>[] KNOWN_OPERATIONS = { DavProperties.propertyupdateProp, DavProperties.ResourceProperties.displayNameProp,
        ColorProperties.CalendarProperties.calendarColor };

    private Map<ColumnKeys<?>, Object> operations = new HashMap<ColumnKeys<?>, Object>(10);


    public int size()
    {
        // operations can be null if read gets no map back from the parser, so that case counts as
        // 0.
        return operations == null ? 0 : operations.size();
    }


    /**
     * Get the value of an operation.
     * 
     * @param key
     *            The descriptor of the operation.
     * @return The current value, or <code>null</code> if it hasn't been set yet.
     */
    @SuppressWarnings("unchecked")
    public <V> V get(ColumnKeys<V> key)
    {
        // The unchecked cast holds only if values were stored through put with a key of the
        // matching type.
        return (V) operations.get(key);
    }


    /**
     * Store the value of an operation.
     * 
     * @param key
     *            The descriptor of the operation.
     * @param operation
     *            The value of the operation.
     * @return The previous value stored for the given key, or <code>null</code> if there was no such value or the <code>operation</code> has
     *         been set to <code>null</code>.
     */
    @SuppressWarnings("unchecked")
    public <V> V put(ColumnKeys<V> key, V operation)
    {
        return (V) operations.put(key, operation);
    }


    /**
     * Read the persisted operations.
     * 
     * @param metaModel
     *            The model that specifies the encoded operations.
     * @param persistedOperations
     *            The encoded operations, plain or gzip compressed.
     * @return The {@link PendingOperations} that have been read.
     * @throws IOException
     */
    public PendingOperations read(XmlModel metaModel, byte[] persistedOperations) throws IOException
    {
        // Null input leaves the current operations unchanged.
        if (persistedOperations == null)
        {
            return this;
        }
        try
        {
            // Input of two bytes or fewer is never treated as gzip. Anything without the magic
            // bytes is parsed as plain UTF-8 XML.
            InputStream is = new ByteArrayInputStream(persistedOperations);
            // gzip magic number
            if (persistedOperations.length > 2 && persistedOperations[0] == (byte) 0x1f && persistedOperations[1] == (byte) 0x8b)
            {
                is = new GZIPInputStream(is);
            }

            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // Namespace awareness is needed because descriptors are identified by namespace plus
                // local name.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(is, "UTF-8");

                ProviderParser parser = new ProviderParser(xpp);
                parser.setNamespace(metaModel);
                // The parsed map replaces the existing operations entirely; nothing is merged.
                operations = parser.parse(SyncSettings.PENDING_OPERATIONS, null, registry);

                return this;
            }
            finally
            {
                is.close();
            }
        }
        catch (XmlPullParserException e)
        {
            // Parser errors become IOException, with the original exception kept as the cause.
            throw (IOException)new IOException("can't read operations").initCause(e);
        }
        catch (ProviderParseException e)
        {
            throw (IOException)new IOException("can't read operations").initCause(e);
        }
    }


    /**
     * Persists the operations in an XML document.
     * 
     * @param metaModel
     *            The meta model that should be written.
     * @param compressed
     *            <code>true</code> to compress the resulting XML document, <code>false</code> to write a plain text.
     * @return A byte array containing the XML document.
     * @throws IOException
     */
    public byte[] write(XmlModel metaModel, boolean compressed) throws IOException
    {
        // The 10 KB buffer is only a starting size and grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        OutputStream os = compressed ? new GZIPOutputStream(baos) : baos;

        try
        {
            SerializerContext context = new SerializerContext(metaModel);
            SerializationWriter writer = new SerializationWriter();

            // All keys reach the writer before the output stream is set, and then the whole map is
            // written under PENDING_OPERATIONS.
            for (ColumnKeys<?> key : operations.keySet())
            {
                writer.registerNamespaces(context, key);
            }

            writer.setOutput(context, os, "UTF-8");
            writer.writeDocument(context, SyncSettings.PENDING_OPERATIONS, operations);
            os.flush();
            // Closing finishes the gzip trailer. Reading the bytes before close would give an
            // incomplete compressed stream.
            os.close();

            return baos.toByteArray();
        }
        catch (SerializationException e)
        {
            throw (IOException)new IOException("can't persist operations").initCause(e);
        }
    }


    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PendingOperations))
        {
            return false;
        }
        // Two instances are equal when their operation maps hold equal keys and values.
        return operations.equals(((PendingOperations)o).operations);
    }
}
