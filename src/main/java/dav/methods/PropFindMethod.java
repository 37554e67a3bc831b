/*
 * Sends a WebDAV PROPFIND. The constructor sets XML and no-cache headers, and callers then add
 * depth, properties and an optional result filter. When the client fetches the body, getEntity
 * calls createRequestEntity, which serializes a propfind element from the property set.
 * handleResponse parses a 207 Multi-Status reply with a namespace-aware SAX parser into a
 * MultiStatusHandler, which getResults reads. That handler receives the same property set. Any
 * other status is kept as plain text for getResponseBody.
 */
package dav.methods;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.MultiStatusHandler;
import app.sync.caldav.model.PropertyFilter;
import xml.writer.InvalidNamespaceException;
import xml.writer.WriterStateException;
import xml.writer.XmlDocument;
import xml.writer.XmlElement;
import app.sync.log.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PropFindMethod extends DavMethod {

    /**
     * Created by handleResponse only for a 207 reply that has a body; getResults needs it, so call
     * it only after such a response.
     */
    private MultiStatusHandler multiStatusHandler;

    /**
     * Shared by the request body and the response handler. Being a HashSet, equal properties are
     * sent once, and their order in the XML is not fixed.
     */
    private Set<DavProperty> properties = new HashSet<DavProperty>();

    private boolean allProp = false;

    private boolean propNameOnly = false;

    /**
     * Stays null after a parsed 207 reply; it is filled only for other status codes.
     */
    private StringBuilder responseBody = null;

    private PropertyFilter resultListener = null;

    public PropFindMethod(URI uri) {
        super(uri);
        setHeader("Content-Type", "application/xml; charset=utf-8");
        setHeader("Cache-Control", "no-cache");
        setHeader("Pragma", "no-cache");
        setHeader("Prefer", "return-minimal");
    }

    public void setDepth(int depth) {
        // Negative depths become "infinity". For example, -1 sends "Depth: infinity", 1 sends "1",
        // and 5 is sent as "5".
        setHeader("Depth", depth >= 0 ? Integer.toString(depth) : "infinity");
    }

    public void addProperty(DavProperty property) {
        properties.add(property);
    }

    public void setResultListener(PropertyFilter resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException {
        // check status code
        // parse multistatus
        statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        boolean retVal = false;
        // Only a 207 reply with a body is parsed. retVal becomes true only if parsing finishes
        // without a parser exception, while IOExceptions propagate to the caller.
        if (statusCode == 207 && entity != null) {
            // try to parse response
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // The multistatus handler tells properties apart by namespace.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // External entities are switched off before the reader sees any server data.
                disableExternalEntities(xr);
                multiStatusHandler = new MultiStatusHandler(getURI());
                if (resultListener != null) {
                    multiStatusHandler.setPropertyFilter(resultListener);
                }
                // The handler is given the same properties that were requested, together with the
                // optional filter above.
                multiStatusHandler.setProperties(properties);
                xr.setContentHandler(multiStatusHandler);
                InputSource is = new InputSource();
                is.setByteStream(entity.getContent());
                xr.parse(is);
                retVal = true;
            } catch (ParserConfigurationException e) {
                Log2.debug("org.dmfs.dav.methods.DavPropFind", "parser Error "
                        + e.getMessage());
            } catch (SAXException e) {
                Log2.debug("org.dmfs.dav.methods.DavPropFind", "parser Error "
                        + e.getMessage());
            }
            // Reached after both a successful parse and a caught parser error, so the content is
            // released in either case.
            entity.consumeContent();
        } else {
            // Any other status always returns false. The builder is created before the null check,
            // so getResponseBody returns an empty string rather than null when the reply had no
            // body.
            responseBody = new StringBuilder(1024);
            Log2.debug("org.dmfs.dav.methods.DavPropFind", "Status: "
                    + statusCode);
            if (entity == null) {
                return false;
            }
            BufferedReader br = null;
            String line = null;
            br = new BufferedReader(new InputStreamReader(entity.getContent()));
            while ((line = br.readLine()) != null) {
                // Lines are joined with "\n", so the original line endings are not preserved.
                responseBody.append(line).append("\n");
                Log2.debug("org.dmfs.dav.methods.DavPropFind", line);
            }
        }
        return retVal;
    }

    /**
     * Turns off external general entities, external parameter entities and external DTD loading.
     * The resolver then hands back an empty input source for any external reference the parser
     * still tries to load.
     */
    private static void disableExternalEntities(XMLReader xr) {
        setReaderFeature(xr, "http://xml.org/sax/features/external-general-entities", false);
        setReaderFeature(xr, "http://xml.org/sax/features/external-parameter-entities", false);
        setReaderFeature(xr, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * setFeature reports unknown or unsupported features as subclasses of SAXException. Ignoring
     * them lets parsing go ahead on parsers lacking a given feature.
     */
    private static void setReaderFeature(XMLReader xr, String name, boolean value) {
        try {
            xr.setFeature(name, value);
        } catch (SAXException e) {
            // feature not available on this parser
        }
    }

    @Override
    public boolean hasResponseBody() {
        return false;
    }

    @Override
    protected HttpEntity createRequestEntity() throws IOException,
            WriterStateException, InvalidNamespaceException {
        StringWriter buffer = new StringWriter();
        XmlDocument propFind = new XmlDocument(buffer);

        XmlElement propfindes = new XmlElement("DAV:",
                "propfind");
        // With allProp the listed properties go inside include after allprop; otherwise they go
        // inside prop. For example, two properties and no flags produce propfind containing prop
        // with two child elements, and an empty set with no flags gives an empty propfind.
        if (allProp) {
            propfindes.addChild(new XmlElement("DAV:",
                    "allprop"));
        }
        if (properties.size() > 0) {
            XmlElement includeOrProp;
            if (allProp) {
                includeOrProp = new XmlElement("DAV:",
                        "include");
            } else {
                includeOrProp = new XmlElement("DAV:",
                        "prop");
            }
            Iterator<DavProperty> iter = properties.iterator();
            while (iter.hasNext()) {
                DavProperty prop = iter.next();
                includeOrProp.addChild(new XmlElement(prop.getNamespace(), prop.getName()));
            }
            propfindes.addChild(includeOrProp);
        }
        if (propNameOnly) {
            propfindes.addChild(new XmlElement("DAV:",
                    "propname"));
        }
        // The element tree is written into buffer here, and the text is read only after the
        // document has been reset.
        propFind.startDocument(propfindes);
        propFind.reset();

        // Encoded as UTF-8 to match the charset in the Content-Type header set in the constructor.
        return new StringEntity(buffer.toString(), "UTF-8");
    }

    public String getResponseBody() {
        return responseBody != null ? responseBody.toString() : null;
    }

    public Iterator<DavMultistatus> getResults() {
        return multiStatusHandler.getResponses();
    }

    @Override
    public String getMethod() {
        return "PROPFIND";
    }
}
