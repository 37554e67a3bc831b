package org.dmfs.carddav;

import android.content.Context;

/**
 * Helper class that stores the sync package state.
 */
public class SyncPackageState
{
	/**
	 * This is {@code true} unless the app runs as the {@code org.dmfs.carddav.sync} package.
	 */
	public static boolean syncEnabled = true;

	/**
	 * Whether this class was initialized already or not.
	 */
	public static boolean initialized = false;


	/**
	 * Must run before syncEnabled is read. Once cleared, syncEnabled never turns true again.
	 */
	public static void checkSyncPackage(Context context)
	{
		if ("org.dmfs.carddav.sync".equals(context.getPackageName()))
		{
			syncEnabled = false;
		}
		initialized = true;
	}
}
