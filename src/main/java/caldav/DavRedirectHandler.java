package caldav;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps the HTTP client from following redirects: {@link DavClient#execute(dav.methods.DavMethod)} follows them itself, so it can detect
 * loops and re-target the request.
 */
@SuppressWarnings("deprecation")
class DavRedirectHandler implements RedirectHandler
{
	final DavClient client;


	DavRedirectHandler(DavClient client)
	{
		this.client = client;
	}


	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context)
	{
		return false;
	}


	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException
	{
		throw new ProtocolException("redirects are followed by the DAV client");
	}
}
