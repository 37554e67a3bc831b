package org.dmfs.contacts.providers;

import android.content.Context;

/**
 * Provides URIs for the {@link PendingMembershipProvider}.
 * 
 * 
 */
public final class PendingMembershipUris
{
	private static AuthorityUris instance;


	/**
	 * Get the {@link AuthorityUris} object for the {@link PendingMembershipProvider} for the package <code>context</code> is located in.
	 * 
	 * @param context
	 *            A {@link Context}.
	 * @return The {@link AuthorityUris} object.
	 */
	public static synchronized AuthorityUris getInstance(Context context)
	{
		if (instance == null)
		{
			// The authority is the package name plus ".pendingmemberships". The provider's
			// UriMatcher uses this same authority, and the first context passed in fixes it for
			// the process.
			String authority = context.getApplicationInfo().packageName + ".pendingmemberships";
			instance = new AuthorityUris(authority);
			instance.addPath("pending_memberships");
			instance.addPath("trigger_flush");
		}
		return instance;
	}
}
