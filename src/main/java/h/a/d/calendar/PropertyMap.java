package h.a.d.calendar;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.Serializer;
import app.client.xml.parser.Resettable;

import java.util.Map;

/**
 * Properties for a DAV:set element.
 */
public class PropertyMap implements Resettable {

    /**
     * Property-converter factory.
     */
    public final static Serializer<PropertyMap> factory = new PropertyMapSerializer();

    /**
     * Properties to set, by key.
     */
    Map<ColumnKeys<?>, Object> properties;

    public PropertyMap() {
    }

    /**
     * Clears the map in place rather than dropping it. A map adopted from the first merge is
     * therefore emptied too.
     */
    @Override
    public void reset() {
        if (properties != null) {
            properties.clear();
        }
    }
}
