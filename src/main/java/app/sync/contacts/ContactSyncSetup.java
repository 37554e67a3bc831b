package app.sync.contacts;

import android.content.Context;

import java.io.IOException;

import app.sync.log.Log2;

public class ContactSyncSetup {
	
	public static void configureSync(Context context) {
		// An IOException while opening the ContactCopy log file only prints a stack trace, and the
		// log level setters after it are skipped.
		Log2.setFileLogCount(context, 6);
		try {
			Log2.open(context, "ContactCopy");
			Log2.setLogLevel(1);
			Log2.setFileLogLevel(5);
			Log2.setFileLogLevel(5);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only passes key and value to Log2.info; nothing else is stored here.
	 */
	public static void savePreference(String key, String value) {
		Log2.info(key, value);
	}
	
}
