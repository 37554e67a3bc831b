/*
 * Presents a DavMultistatus entry as a Resource. The URI is taken from the multistatus entry, and
 * the owner is delegated to the wrapped Resource.
 */
package caldav;

import app.sync.caldav.model.DavMultistatus;

import java.net.URI;

import org.dmfs.dav.resources.Principal;
import org.dmfs.dav.resources.Resource;

class WrappedResource implements Resource
{
	final CalDavSync parent;
	final Resource delegate;
	final DavMultistatus resource;


	WrappedResource(CalDavSync parent, DavMultistatus resource, Resource delegate)
	{
		this.parent = parent;
		this.resource = resource;
		this.delegate = delegate;
	}


	@Override
	public Principal owner()
	{
		// The owner comes only from the delegate and never from the multistatus entry.
		return delegate.owner();
	}


	@Override
	public URI getUri()
	{
		// The URI comes from the multistatus entry, not from the delegate.
		return resource.getUri();
	}
}
