/*
 * Builds the XML body of a CardDAV addressbook-multiget REPORT. Callers add the DAV properties to
 * fetch and the resource hrefs, then createRequestEntity writes a root element holding an optional
 * prop list followed by one href per address, returned as a UTF-8 string entity.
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

public class AddressBookMultigetReport extends ReportMethod {

    private Set<DavProperty> properties = new HashSet<DavProperty>();

    /**
     * Kept in insertion order; duplicates are not removed, so each copy becomes its own href
     * element.
     */
    private List<String> hrefs = new ArrayList<String>();

    public AddressBookMultigetReport(URI uri) {
        super(uri);
    }

    public void addProperty(DavProperty property) {
        properties.add(property);
    }

    public void addHrefs(List<String> hrefList) {
        hrefs.addAll(hrefList);
    }

    @Override
    protected HttpEntity createRequestEntity() {
        StringWriter body = new StringWriter();
        XmlDocument document = new XmlDocument(body);
        document.declareNamespace("urn:ietf:params:xml:ns:carddav");
        document.declareNamespace("DAV:");

        XmlElement roote = new XmlElement("urn:ietf:params:xml:ns:carddav", "addressbook-multiget");
        document.startDocument(roote);

        // With no properties the prop element is left out entirely.
        if (properties.size() > 0) {
            XmlElement prope = new XmlElement("DAV:", "prop");
            for (DavProperty prop : properties) {
                prope.addChild(new XmlElement(prop.getNamespace(), prop.getName()));
            }
            roote.addChild(prope);
        }

        for (String hrefin : hrefs) {
            try {
                String relativePath = new URI(hrefin).getRawPath();

                XmlElement href = new XmlElement("DAV:", "href");
                href.setText(relativePath);
                roote.addChild(href);
            } catch (Exception s) {
                // skip hrefs that can't be parsed
            }
        }

        document.reset();

        return new StringEntity(body.toString(), "UTF-8");
    }

}
