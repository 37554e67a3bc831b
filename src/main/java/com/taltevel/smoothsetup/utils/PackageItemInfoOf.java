/*
 * Looks up the ActivityInfo of the wrapped activity's own component with the given flags each time
 * value() is called.
 */
package com.taltevel.smoothsetup.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import h.a.n.m.SingleValue;


/**
 * The {@link ActivityInfo} of an {@link Activity}, read with the given {@link PackageManager} flags.
 */
public final class PackageItemInfoOf implements SingleValue<ActivityInfo>
{
	private final Activity mActivity;
	private final int mFlags;


	public PackageItemInfoOf(Activity activity, int flags)
	{
		mActivity = activity;
		// The flags go to getActivityInfo unchanged, for example to include meta-data.
		mFlags = flags;
	}


	@Override
	public ActivityInfo value()
	{
		try
		{
			return mActivity.getPackageManager().getActivityInfo(mActivity.getComponentName(), mFlags);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The lookup's checked exception is rethrown unchecked, so callers need no catch.
			throw new RuntimeException("Can't read own activity info", e);
		}
	}
}
