/*
 * Base for WebDAV REPORT requests. It sets the same XML and no-cache headers as PROPFIND and
 * leaves the request body to subclasses through createRequestEntity. handleResponse parses a 207
 * Multi-Status reply with a namespace-aware SAX parser into multiStatusHandler, which subclasses
 * read after the response has been handled. Unlike PropFindMethod, it passes no property set to
 * the handler, only the optional filter. Replies with any other status are kept as text for
 * getResponseBody.
 */
package dav.methods;

import app.sync.caldav.model.MultiStatusHandler;
import app.sync.caldav.model.PropertyFilter;
import app.sync.log.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class ReportMethod extends DavMethod {

    /**
     * Protected so that subclasses can read parsed results. It is null until a 207 reply with a
     * body arrives and is replaced on each such reply.
     */
    protected MultiStatusHandler multiStatusHandler;

    private StringBuilder responseBody = null;

    private PropertyFilter resultListener = null;

    public ReportMethod(URI uri) {
        super(uri);
        setHeader("Content-Type", "application/xml; charset=utf-8");
        setHeader("Cache-Control", "no-cache");
        setHeader("Pragma", "no-cache");
        setHeader("Prefer", "return-minimal");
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

        // Only a 207 reply with a body is parsed. A ParserConfigurationException or SAXException
        // is logged and leaves retVal false.
        if (statusCode == 207 && entity != null) {
            // try to parse response
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // The multistatus handler tells properties apart by namespace.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // External entities are disabled before the reader parses server content.
                disableExternalEntities(xr);

                // A new handler per response means results from an earlier response are discarded.
                multiStatusHandler = new MultiStatusHandler(getURI());
                if (resultListener != null) {
                    multiStatusHandler.setPropertyFilter(resultListener);
                }
                xr.setContentHandler(multiStatusHandler);
                InputSource is = new InputSource();
                is.setByteStream(entity.getContent());
                xr.parse(is);
                retVal = true;
            } catch (ParserConfigurationException e) {
                Log2.debug("org.dmfs.dav.methods.DavReport", "parser Error "
                        + e.getMessage());
            } catch (SAXException e) {
                Log2.debug("org.dmfs.dav.methods.DavReport", "parser Error "
                        + e.getMessage());
            }
            // Runs after a successful parse and after a caught parser error alike; an IOException
            // skips it.
            entity.consumeContent();
        } else {
            // Any other status returns false. The empty builder means getResponseBody yields an
            // empty string, not null, when the reply had no body.
            responseBody = new StringBuilder(1024);
            Log2.debug("org.dmfs.dav.methods.DavReport", "Status: " + statusCode);
            if (entity == null) {
                return false;
            }
            BufferedReader br = null;
            String line = null;
            br = new BufferedReader(new InputStreamReader(entity.getContent()));
            while ((line = br.readLine()) != null) {
                responseBody.append(line).append("\n");
                Log2.debug("org.dmfs.dav.methods.DavReport", line);
            }
        }
        return retVal;

    }

    /**
     * Same guard as in PropFindMethod: external entities and DTD loading are switched off, and any
     * external reference resolves to an empty input source.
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
     * Parsers that do not know a feature throw a SAXException subclass; it is ignored so that the
     * request still proceeds.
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
        // Replies are consumed inside handleResponse, so no body is left for the caller.
        return false;
    }

    public String getResponseBody() {
        return responseBody != null ? responseBody.toString() : null;
    }

    @Override
    public String getMethod() {
        return "REPORT";
    }

}
