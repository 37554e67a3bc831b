package org.dmfs.dav.resources;

import java.net.URI;


/**
 * A WebDAV resource and the principal it was found with.
 */
public interface Resource
{
	Principal owner();


	URI getUri();
}
