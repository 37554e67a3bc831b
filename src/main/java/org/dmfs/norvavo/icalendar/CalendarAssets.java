package org.dmfs.norvavo.icalendar;

import android.content.Context;
import android.content.res.AssetManager;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.MimeComponent;

import java.io.InputStream;

public class CalendarAssets {

	/**
	 * setContext must be called first. Until then both methods fail inside their try blocks:
	 * loadCalendar returns null and assetExists returns false.
	 */
	private static AssetManager assets;


	/**
	 * Load a MimeComponent from an Assets file
	 * 
	 * @param asset the asset file name
	 * @return the MimeComponent or null
	 */
	public static MimeComponent loadCalendar(String asset) {
		MimeComponent cal = null;
		try {
			InputStream in = assets.open(asset);
			cal = CalendarFactory.create(new ContentLineReader(in, "UTF-8", 0), 16);
		}catch (Exception e) {
			// A missing asset, a read error or a parse error all end here as null.
			cal=null;
		}
		return cal;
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
