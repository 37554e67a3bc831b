package h.a.d.calendar;

import lib.caldav.xml.ColumnKeys;
import lib.caldav.xml.convert.ValueConverter;
import lib.caldav.xml.parse.Resettable;

import java.util.Map;

/**
 * Properties for a DAV:set element.
 */
public class PropertyMap implements Resettable {

    /**
     * Property-converter factory.
     */
    public final static ValueConverter<PropertyMap> factory = new PropertyMapSerializer();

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
