/*
 * Stand-in for the Google Play services check, which is not served here.
 */
package com.google.android.gms.common;

import android.content.Context;


/**
 * Stand-in for the Google Play services check, which is not served here: the messaging stand-in
 * ({@link com.google.android.gms.gcm.GoogleCloudMessaging}) is always there, so it reports success (0).
 */
public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}


	public static int isGooglePlayServicesAvailable(Context context)
	{
		return 0;
	}
}
