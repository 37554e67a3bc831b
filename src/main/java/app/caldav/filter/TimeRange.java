/*
 * Holds the optional start and end bounds of a CalDAV time-range element. TimeRangeHandler writes
 * each non-null bound as an attribute under the key returned by getKey.
 */
package app.caldav.filter;

import app.client.dav.CalDavNode;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import h.a.v.a_2;

public final class TimeRange extends FilterBase{

	static final AttributeName startElement = AttributeName.of("start");
	static final AttributeName endElement = AttributeName.of("end");
	public static final ColumnKeys<TimeRange> timeRangeProperty = ColumnKeys.of(
				AttributeName.of("urn:ietf:params:xml:ns:caldav", "time-range"),
				new TimeRangeHandler());

	a_2 start;
	a_2 end;

	@Override
	public ColumnKeys<? extends CalDavNode> getKey(){
		return timeRangeProperty;
	}

}
