/*
 * Holds collection and principal flags, a component filter and the inherited property map for
 * ExtendedResourceTypeSerializer to write. reset clears all of them so an instance can be reused.
 */
package h.a.d.calendar;

import app.caldav.filter.CompFilter;
import caldav.DavBean;
import app.client.xml.serializer.Serializer;

public class ExtendedResourceType extends DavBean {

    public final static Serializer<ExtendedResourceType> factory = new ExtendedResourceTypeSerializer();

    boolean collection;
    boolean principal;
    CompFilter members;


    public ExtendedResourceType() {
        collection = false;
        principal = false;
    }

    @Override
    public void reset() {
        collection = false;
        principal = false;
        members = null;

        if (properties != null) {
            properties.clear();
        }
    }
}
