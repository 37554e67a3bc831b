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
	 * Whether phonetic names are synced. The contacts sync adapter sets it from the account before each sync.
	 */
	public static boolean syncPhoneticNames = false;

	/**
	 * Whether instant messenger addresses are synced. The contacts sync adapter sets it from the account before each sync.
	 */
	public static boolean syncIm = false;

	/**
	 * Whether photos are synced. The vCard and the contacts side read it when they register their entity types.
	 */
	public static boolean enabledByDefault = true;

	/**
	 * Whether birthdays are synced. The vCard and the contacts side read it when they register their entity types.
	 */
	public static boolean oneWayByDefault = true;

	/**
	 * Whether related names are synced. The contacts sync adapter sets it from the account before each sync.
	 */
	public static boolean syncRelations = false;

	/**
	 * Adds flag 128 to the flags the vCard parser gets.
	 */
	public static boolean autoSyncFlag = false;

	/**
	 * The group type of the account being synced, <code>null</code> if it has none. The contacts sync adapter sets it before each sync.
	 */
	public static String groupType = null;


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
