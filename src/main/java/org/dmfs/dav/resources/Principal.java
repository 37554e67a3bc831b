package org.dmfs.dav.resources;

import java.net.URI;


/**
 * A WebDAV principal.
 */
public interface Principal
{
	/**
	 * Returns the URIs of the principal resource.
	 */
	Iterable<URI> getHrefs();


	/**
	 * Returns the URIs of the collections that hold the calendars of the principal.
	 */
	Iterable<URI> getHomeSetUris();
}
