package caldav;

import caldav.xml.DavMultistatus;

import java.net.URI;

import org.dmfs.dav.resources.Principal2;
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
	public Principal2 owner()
	{
		return delegate.owner();
	}


	@Override
	public URI uri()
	{
		return resource.getUri();
	}
}
