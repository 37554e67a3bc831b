/*
 * Builds the XML body of a CalDAV calendar-multiget REPORT. Properties and hrefs collected through
 * addProperty and addHrefs are written when createRequestEntity runs: the root gets a DAV prop
 * list if any properties were added, then one DAV href per address, and the result is returned as
 * a UTF-8 string entity.
 */
package dav.methods;

import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import app.sync.caldav.model.DavProperty;
import xml.writer.XmlDocument;
import xml.writer.XmlElement;

public class CalendarMultigetReport extends ReportMethod {

    private Set<DavProperty> resources = new HashSet<DavProperty>();

    /**
     * A list, so order and duplicates are kept as given.
     */
    private List<String> hrefs = new ArrayList<String>();

    public CalendarMultigetReport(URI uir) {
        super(uir);
    }

    public void addProperty(DavProperty resource) {
        resources.add(resource);
    }

    public void addHrefs(List<String> hrefList) {
        hrefs.addAll(hrefList);
    }

    @Override
    protected HttpEntity createRequestEntity() {
        StringWriter body = new StringWriter();
        XmlDocument document = new XmlDocument(body);
        document.declareNamespace("urn:ietf:params:xml:ns:caldav");
        document.declareNamespace("DAV:");

        XmlElement roote = new XmlElement("urn:ietf:params:xml:ns:caldav", "calendar-multiget");
        document.startDocument(roote);

        if (resources.size() > 0) {
            XmlElement e = new XmlElement("DAV:", "prop");
            for (DavProperty res : resources) {
                e.addChild(new XmlElement(res.getNamespace(), res.getName()));
            }
            roote.addChild(e);
        }

        for (String hrefin : hrefs) {
            try {
                String relativePath = new URI(hrefin).getRawPath();
                XmlElement href = new XmlElement("DAV:", "href");
                href.setText(relativePath);
                roote.addChild(href);
            } catch (Exception sk) {
                // skip hrefs that can't be parsed
            }
        }

        document.reset();

        return new StringEntity(body.toString(), "UTF-8");
    }
}
