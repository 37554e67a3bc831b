/*
 * Builds a CalDAV calendar-query REPORT body with an optional result limit, the DAV properties to
 * return and an optional filter element, in that order under the root. The request depth defaults
 * to 1 and can be changed through setDepth; createRequestEntity serialises the body to a UTF-8
 * string entity.
 */
package dav.methods;

import java.io.StringWriter;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import app.sync.caldav.model.DavProperty;
import xml.writer.XmlDocument;
import xml.writer.XmlElement;

public class CalendarQueryReport extends ReportMethod {

    private Set<DavProperty> properties = new HashSet<DavProperty>();

    /**
     * Only a positive value adds a limit element; the default -1 leaves it out, while 10 would
     * give nresults 10.
     */
    private int limit = -1;

    private XmlElement filter = null;

    public CalendarQueryReport(URI uri) {
        super(uri);
        setDepth(1);
    }

    /**
     * Zero returns without touching the header, so the previous Depth (1 from the constructor)
     * stays; a negative depth sends infinity, a positive one its number, e.g. 3 sends 3.
     */
    public void setDepth(int depth) {
        if (depth == 0) {
            return;
        }
        setHeader("Depth", depth > 0 ? Integer.toString(depth) : "infinity");
    }

    /**
     * Passing null removes the filter from later bodies.
     */
    public void setFilter(XmlElement filter) {
        this.filter = filter;
    }

    public void addProperty(DavProperty property) {
        this.properties.add(property);
    }

    @Override
    protected HttpEntity createRequestEntity() {
        StringWriter body = new StringWriter();
        XmlDocument document = new XmlDocument(body);
        document.declareNamespace("urn:ietf:params:xml:ns:caldav");
        document.declareNamespace("DAV:");

        XmlElement rooth = new XmlElement("urn:ietf:params:xml:ns:caldav", "calendar-query");
        document.startDocument(rooth);

        if (limit > 0) {
            XmlElement limite = new XmlElement("DAV:", "limit");

            XmlElement nrese = new XmlElement("DAV:", "nresults");
            nrese.setText(Integer.toString(limit));
            limite.addChild(nrese);

            rooth.addChild(limite);
        }

        if (properties.size() > 0) {
            XmlElement prope = new XmlElement("DAV:", "prop");
            for (DavProperty prop : properties) {
                prope.addChild(new XmlElement(prop.getNamespace(), prop.getName()));
            }
            rooth.addChild(prope);
        }

        if (filter != null) {
            rooth.addChild(filter);
        }

        document.reset();

        return new StringEntity(body.toString(), "UTF-8");
    }
}
