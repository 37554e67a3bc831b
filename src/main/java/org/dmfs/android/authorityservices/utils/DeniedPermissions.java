/*
 * Takes the given permissions and yields those that are not granted, so a caller can see which
 * ones it still has to request.
 */
package org.dmfs.android.authorityservices.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import h.a.m.FilteringIterator;

import java.util.Iterator;


/**
 * The permissions of the given ones that this app has not been granted.
 */
public final class DeniedPermissions implements Iterable<String>
{
	private final Context mContext;
	private final Iterable<String> mPermissions;


	public DeniedPermissions(Context context, Iterable<String> permissions)
	{
		mContext = context;
		mPermissions = permissions;
	}


	@Override
	public Iterator<String> iterator()
	{
		// The filter is lazy, so each permission is checked only when the iterator reaches it.
		// Each new iteration therefore reflects the grants as they are at that moment.
		return new FilteringIterator<>(mPermissions.iterator(),
			permission -> mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
	}
}
