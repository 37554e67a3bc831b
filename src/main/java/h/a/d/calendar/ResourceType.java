/*
 * Holds collection and principal flags, member URIs and the inherited property map for
 * ResourceTypeSerializer to write. reset clears all of them in place.
 */
package h.a.d.calendar;

import caldav.DavBean;
import app.client.xml.serializer.Serializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ResourceType extends DavBean {

    public final static Serializer<ResourceType> factory = new ResourceTypeSerializer();

    boolean collection;
    boolean principal;

    /**
     * URIs written as href elements.
     */
    final List<URI> memberUris;

    public ResourceType() {
        collection = false;
        principal = false;

        // The list is final and created once, with initial capacity 16. reset empties it rather
        // than replacing it.
        memberUris = new ArrayList<URI>(16);
    }

    @Override
    public void reset() {
        collection = false;
        principal = false;

        if (memberUris != null) {
            memberUris.clear();
        }

        if (properties != null) {
            properties.clear();
        }
    }
}
