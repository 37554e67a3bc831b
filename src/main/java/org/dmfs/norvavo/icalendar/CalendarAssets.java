package org.dmfs.norvavo.icalendar;

import android.content.Context;
import android.content.res.AssetManager;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.MimeComponent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class CalendarAssets {

	/**
	 * Until setContext is called, assetExists returns false and loadCalendar uses the system's
	 * time zone data only.
	 */
	private static AssetManager assets;

	/**
	 * The calendar components are known to CalendarFactory once the sync has set the assets up, so that the calendar data of the server can
	 * be parsed. Registering VCALENDAR loads VCalendar, which registers its sub-components.
	 */
	static {
		VCalendar.register();
	}


	/**
	 * Load a MimeComponent from an Assets file. Without such a file, an asset named by a time zone
	 * id is built as VTIMEZONE from the system's time zone data.
	 * 
	 * @param asset the asset file name
	 * @return the MimeComponent or null
	 */
	public static MimeComponent loadCalendar(String asset) {
		MimeComponent cal = null;
		try (InputStream in = assetExists(asset) ? assets.open(asset) : systemTimezone(asset)) {
			cal = CalendarFactory.create(new ContentLineReader(in, "UTF-8", 0), 16);
		}catch (Exception e) {
			// An unknown time zone, a read error or a parse error all end here as null.
			cal=null;
		}
		return cal;
	}

	/**
	 * Returns the VTIMEZONE of a system time zone, with the rules in effect since 1970.
	 */
	private static InputStream systemTimezone(String tzid) throws IOException {
		android.icu.util.VTimeZone zone = android.icu.util.VTimeZone.create(tzid);
		if (zone == null) {
			throw new IOException("unknown time zone " + tzid);
		}
		StringWriter writer = new StringWriter();
		zone.write(writer, 0);
		return new ByteArrayInputStream(writer.toString().getBytes("UTF-8"));
	}

	public static void setContext(Context context) {
		assets = context.getResources().getAssets();
	}

	public static boolean assetExists(String asset) {
		boolean result = false;
		try {
			InputStream in = assets.open(asset);
			in.close();
			result = true;
		}catch (Exception e) {
			// Nothing to do here...
		}
		return result;
	}


}
