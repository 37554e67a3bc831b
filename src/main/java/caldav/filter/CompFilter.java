/*
 * CalDAV comp-filter element whose name attribute selects the component, for example VCALENDAR or
 * VEVENT.
 */
package caldav.filter;

import java.io.IOException;

import xml.writer.WriterStateException;

public class CompFilter extends CalDavElement {

    public CompFilter(String name) throws WriterStateException, IOException {
        super("comp-filter");
        setAttribute("name", name);
    }

}
