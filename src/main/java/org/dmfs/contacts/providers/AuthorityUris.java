/*
 * Caches content URIs for one authority, keyed by path. The null key maps to the bare authority
 * URI, and unregistered paths yield null.
 */
package org.dmfs.contacts.providers;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AuthorityUris
{

	private final Map<String, Uri> uris = new HashMap<String, Uri>();
	public final String authority;


	AuthorityUris(String authority)
	{
		this.authority = authority;
		this.uris.put(null, Uri.parse("content://" + authority));
	}


	void addPath(String path)
	{
		uris.put(path, Uri.parse("content://" + authority + "/" + path));
	}


	public Uri getUri(String path)
	{
		return uris.get(path);
	}
}
