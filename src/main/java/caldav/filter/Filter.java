package caldav.filter;

import xml.writer.XmlElement;

/**
 * Carries no attributes; callers attach child filters before handing it to a query.
 */
public class Filter extends CalDavElement {

    public Filter() {
        super("filter");
    }

    /**
     * Sets the comp-filter the filter starts with, the one for VCALENDAR.
     */
    public void setRoot(XmlElement root) {
        addChild(root);
    }

}
