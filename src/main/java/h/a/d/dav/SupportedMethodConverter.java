/*
 * Reads and writes a supported-method element through its 'name' attribute alone.
 */
package h.a.d.dav;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import app.http.HttpMethod;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializerContext;

final class SupportedMethodConverter extends SerializerBase<HttpMethod>  {

    /**
     * Builds a new HttpMethod from the name value and ignores prop. Any other attribute yields
     * null.
     */
    @Override
    public HttpMethod setProperty(
            final ColumnKeys<HttpMethod> columnKey,
            final HttpMethod prop,
            final AttributeName name,
            final String value,
            final ConfigBase ctx) {

        if (name == DavProperties.nameKey) {
            return HttpMethod.of(value);
        }
        return null;
    }

    @Override
    public void writeAttributes(
            ColumnKeys<HttpMethod> columnKey,
            HttpMethod val,
            AttributeSerializer writer,
            SerializerContext ns)
            throws SerializationException {
        // val must be non-null, because its name is read directly.
        writer.writeAttribute(DavProperties.nameKey, val.name, ns);
    }

};
