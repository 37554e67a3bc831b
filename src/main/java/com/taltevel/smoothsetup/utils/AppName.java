package com.taltevel.smoothsetup.utils;

import android.content.Context;

import h.a.n.m.a_2;


/**
 * The label of the app.
 */
public final class AppName implements a_2<String>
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
