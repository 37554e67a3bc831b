package caldav.filter;

import xml.writer.XmlElement;

/**
 * Base class for XML elements in the CalDAV namespace.
 *
 */
public abstract class CalDavElement extends XmlElement {

    /**
     * Every subclass lands in the CalDAV namespace; only the local name varies.
     */
    public CalDavElement(String name) {
        super("urn:ietf:params:xml:ns:caldav", name);
    }

}
