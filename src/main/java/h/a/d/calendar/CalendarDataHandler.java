/*
 * Fills CalendarData objects for the XML layer. obtain supplies a fresh or cleared instance,
 * setProperty maps the content-type and version attributes onto its fields, and parse stores the
 * element text as the label. Each untyped override casts its Object argument to CalendarData,
 * delegates to the matching typed method and returns that same instance.
 */
package h.a.d.calendar;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import caldav.ContentType;

final class CalendarDataHandler extends SerializerBase {

    /**
     * Clears and reuses the given instance, or allocates one when it is null, so values from an
     * earlier element never carry into the next.
     */
    public CalendarData create(
            final ColumnKeys<CalendarData> columnKey,
            CalendarData instance,
            final ConfigBase ctx) {
        if (instance != null) {
            instance.reset();
        } else {
            instance = new CalendarData();
        }
        return instance;
    }

    public CalendarData setProperty(
            final ColumnKeys<CalendarData> columnKey,
            final CalendarData prop,
            final AttributeName name,
            final String value,
            final ConfigBase ctx) {
        // Names are compared by reference. Any attribute other than these two is ignored, and the
        // instance is returned unchanged.
        if (name == CalendarData.contentTypeName) {
            // An exact, case-sensitive "text/calendar" reuses the shared instance. Any other value
            // gets a new ContentType.
            prop.mediaType = CalendarData.textCalendarType.value.equals(value) ?
                    CalendarData.textCalendarType : new ContentType(value);
        } else if (name == CalendarData.versionName) {
            prop.version = value;
        }
        return prop;
    }

    public CalendarData setLabel(
            final ColumnKeys<CalendarData> columnKey,
            CalendarData dval,
            final String text,
            final ConfigBase ctx) {
        dval.label = text;
        return dval;
    }

    // Untyped entry points; delegate to the typed methods above.
    @Override
    public Object setProperty(
            final ColumnKeys columnKey,
            final Object prop,
            final AttributeName name,
            final String value,
            final ConfigBase ctx) {
        final CalendarData data = (CalendarData) prop;
        setProperty(columnKey, data, name, value, ctx);
        return data;
    }

    @Override
    public Object parse(
            final ColumnKeys columnKey,
            final Object dval,
            final String text,
            final ConfigBase ctx) {
        final CalendarData data = (CalendarData) dval;
        setLabel(columnKey, data, text, ctx);
        return data;
    }

    @Override
    public Object obtain(
            final ColumnKeys columnKey,
            final Object instance,
            final ConfigBase ctx) {
        // A null instance yields a new CalendarData. An object of any other type fails the cast
        // with ClassCastException.
        return create(columnKey, (CalendarData) instance, ctx);
    }
}
