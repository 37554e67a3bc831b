/*
 * Holds the media type, version attribute and text of one parsed element. CalendarDataHandler
 * fills it, compares input against the static names and shares the text/calendar type. reset
 * clears all three fields so the handler can refill an existing instance.
 */
package h.a.d.calendar;

import app.client.xml.AttributeName;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.Resettable;
import caldav.ContentType;

public class CalendarData implements Resettable {
    /**
     * The handler matches incoming names against these with ==, so a match depends on getting
     * these same instances back.
     */
    final static AttributeName contentTypeName = AttributeName.of("content-type");
    final static AttributeName versionName = AttributeName.of("version");

    final static ContentType textCalendarType = new ContentType("text/calendar");

    public static final SerializerBase<CalendarData> factory = new CalendarDataHandler();

    /**
     * Media type from the 'content-type' attribute; text/calendar reuses a shared instance.
     */
    ContentType mediaType;

    String version;

    /**
     * Text content of the element.
     */
    String label;


    @Override
    public void reset() {
        mediaType = null;
        version = null;
        label = null;
    }


}
