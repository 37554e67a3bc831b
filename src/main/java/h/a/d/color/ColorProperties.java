/*
 * Defines the names and property keys for calendar colour. ctag is read as a plain string.
 * calendarColor pairs its qualified name with HexColorConverter, which turns hex text into an int
 * with alpha in the top byte and writes the symbolic-color attribute named here.
 */
package h.a.d.color;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.StringHandler;

/**
 * Property definitions related to color.
 */
public class ColorProperties {

    /**
     * A symbolic color name attribute.
     */
    static final AttributeName symbolicColorName = AttributeName
            .of("symbolic-color");

    /**
     * The keys here are public. symbolicColorName stays package-private for HexColorConverter's
     * use.
     */
    public static final class CalendarProperties {

        /**
         * Calendar CTag property.
         */
        public final static ColumnKeys<String> ctag = ColumnKeys
                .of(
                        AttributeName.of(
                                "http://calendarserver.org/ns/", "getctag"),
                        StringHandler.INSTANCE);

        /**
         * Calendar-color property.
         */
        public final static ColumnKeys<Integer> calendarColor = ColumnKeys
                .of(
                        AttributeName.of(
                                "http://apple.com/ns/ical/", "calendar-color"),
                        new HexColorConverter());
    }

}
