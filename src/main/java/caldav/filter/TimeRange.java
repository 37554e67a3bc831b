/*
 * Builds a CalDAV time-range element from two Android Time values, each converted to UTC in place
 * so the caller's objects change, and written in RFC 2445 form; a null bound leaves out its
 * attribute.
 */
package caldav.filter;

import android.text.format.Time;

import java.io.IOException;

import xml.writer.WriterStateException;

public class TimeRange extends CalDavElement {

    public TimeRange(Time start, Time end) throws WriterStateException, IOException {
        super("time-range");

        if (start != null) {
            start.switchTimezone("UTC");
            setAttribute("start", start.format2445());
        }
        if (end != null) {
            end.switchTimezone("UTC");
            setAttribute("end", end.format2445());
        }
    }

}
