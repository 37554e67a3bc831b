package org.dmfs.android.provider.addressbooks;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the URIs that can be used to access the provider.
 *
 */
public final class AddressbookUris
{

	/**
	 * Marker interface for the URI classes.
	 *
	 */
	protected interface UriType
	{
	}

	/**
	 * The URI of the address books.
	 *
	 */
	public final static class AddressbooksUri implements UriType
	{
		public static Uri getAddressbooksUri(String authority)
		{
			return getAuthority(authority).getUri("addressbooks");
		}
	}

	/**
	 * One AuthorityUris per authority, built on first use. Only getAuthority touches it, and it is
	 * synchronized because HashMap is not thread-safe.
	 */
	private static Map<String, AuthorityUris> authorityCache = new HashMap<String, AuthorityUris>(4);


	private static synchronized AuthorityUris getAuthority(String authority)
	{
		AuthorityUris uris = authorityCache.get(authority);
		if (uris == null)
		{
			uris = new AuthorityUris(authority);
			uris.addPath("addressbooks");
			authorityCache.put(authority, uris);
		}
		return uris;
	}

}
