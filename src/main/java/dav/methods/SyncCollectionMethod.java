/*
 * Builds the body of a WebDAV sync-collection REPORT from a sync token, an optional result limit
 * and the requested properties, by plain string concatenation. The constructor sets Depth to 1.
 * Parsing of the reply is inherited from ReportMethod, and getResponseUrl reads from its handler
 * afterwards.
 */
package dav.methods;

import app.sync.caldav.model.DavProperty;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class SyncCollectionMethod extends ReportMethod {

    private Set<DavProperty> properties = new HashSet<DavProperty>();

    /**
     * Only positive values add a limit element, so the default of -1 and 0 both mean no limit is
     * sent.
     */
    private int limit = -1;

    private String syncToken = "";

    public SyncCollectionMethod(URI uri) {
        super(uri);
        setDepth(1);
    }

    /**
     * 0 sends "0", 1 sends "1" and any larger value sends "infinity". A negative depth leaves the
     * header as it was, which after construction is "1".
     */
    public void setDepth(int depth) {
        if (depth == 0) {
            setHeader("Depth", "0");
        } else if (depth > 0) {
            if (depth == 1) {
                setHeader("Depth", "1");
            } else {
                setHeader("Depth", "infinity");
            }
        }
    }

    public void addProperty(DavProperty property) {
        properties.add(property);
    }

    public void setSyncToken(String syncToken) {
        // Null becomes an empty string, so the literal text "null" never appears in the body.
        this.syncToken = syncToken == null ? "" : syncToken;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    protected HttpEntity createRequestEntity() throws UnsupportedEncodingException {

        // & is replaced first so the entities added afterwards aren't escaped again: a&<b becomes
        // a&amp;&lt;b.
        String requestXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
                + "<D:sync-collection xmlns:D=\"DAV:\">\n" + "<D:sync-token>"
                + syncToken.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                        .replace(">", "&gt;") + "</D:sync-token>\n" + "<D:sync-level>1</D:sync-level>\n";
        if (limit > 0) {
            // For example, a limit of 50 adds a limit element holding nresults with the value 50.
            requestXML += "<D:limit>\n" + "<D:nresults>" + limit + "</D:nresults>\n</D:limit>\n";
        }
        if (properties.size() > 0) {
            requestXML += "<D:prop>\n";
            Iterator<DavProperty> iter = properties.iterator();
            while (iter.hasNext()) {
                DavProperty prop = iter.next();
                // Properties in DAV: use the D prefix. Others declare their namespace as a default
                // xmlns on the element itself; for example, a property c in namespace N becomes a
                // c element carrying xmlns="N".
                if (prop.getNamespace().equals("DAV:")) {
                    requestXML += "<D:" + prop.getName() + " />\n";
                } else {
                    requestXML += "<" + prop.getName() + " xmlns=\"" + prop.getNamespace() + "\" />";
                }
            }
            requestXML += "</D:prop>\n";
        }
        requestXML += "</D:sync-collection>\n";
        // UTF-8 matches both the XML declaration and the Content-Type charset.
        return new StringEntity(requestXML, "UTF-8");
    }

    /**
     * Needs handleResponse to have parsed a 207 reply first, since the handler is null until then.
     */
    public String getResponseUrl() {
        return multiStatusHandler.getResponseUrl();
    }
}
