package org.dmfs.android.provider.addressbooks;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Hold a number of Uris that belong to one authority.
 *
 */
public class AuthorityUris
{

	/**
	 * The authority this object represents.
	 */
	public final String authority;

	/**
	 * A map with the uris, indexed by path. The {@code null} path contains the authority uri.
	 */
	private final Map<String, Uri> uris = new HashMap<String, Uri>(16);


	/**
	 * The null key holds the bare authority URI, which HashMap allows.
	 */
	AuthorityUris(String authority)
	{
		this.authority = authority;
		uris.put(null, Uri.parse("content://" + authority));

	}


	/**
	 * Add a path to the {@link AuthorityUris} set.
	 *
	 * @param path
	 *            The path to add.
	 */
	void addPath(String path)
	{
		uris.put(path, Uri.parse("content://" + authority + "/" + path));
	}


	/**
	 * Returns the {@link Uri} with the given path. The full {@link Uri} of a path is {@code content://<authority>/<path>}. If you wish to access the
	 * authority uri simply use {@code null} as path.
	 *
	 * @param path
	 *            The path, or {@code null} to access the authority uri.
	 *
	 * @return The {@link Uri} associated with the path, or {@code null} if the path hasn't been added with {@link #addPath(String)}.
	 */
	public Uri getUri(String path)
	{
		// Null for a path never added.
		return uris.get(path);
	}
}
