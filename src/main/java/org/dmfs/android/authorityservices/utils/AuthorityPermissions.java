package org.dmfs.android.authorityservices.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/**
 * The permissions needed to read and write the content provider of an authority. Empty if no provider has that authority.
 */
public final class AuthorityPermissions implements Iterable<String>
{
	private final Context mContext;
	private final String mAuthority;


	public AuthorityPermissions(Context context, String authority)
	{
		mContext = context;
		mAuthority = authority;
	}


	@Override
	public Iterator<String> iterator()
	{
		List<String> permissions = new ArrayList<>(2);
		ProviderInfo provider = mContext.getPackageManager().resolveContentProvider(mAuthority, 0);
		if (provider != null)
		{
			if (provider.readPermission != null)
			{
				permissions.add(provider.readPermission);
			}
			if (provider.writePermission != null)
			{
				permissions.add(provider.writePermission);
			}
		}
		return permissions.iterator();
	}
}
