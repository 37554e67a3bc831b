/*
 * Reads the app's label from its ApplicationInfo through the PackageManager each time value() is
 * called, and returns it as a String.
 */
package com.taltevel.smoothsetup.utils;

import android.content.Context;

import h.a.n.m.SingleValue;


/**
 * The label of the app.
 */
public final class AppName implements SingleValue<String>
{
	private final Context mContext;


	public AppName(Context context)
	{
		mContext = context;
	}


	@Override
	public String value()
	{
		return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
	}
}
