package h.a.j.f.c.a;

import h.a.j.b_2;

import java.net.URI;


/**
 * Follows redirects to the same host and port, and never from https to http.
 */
public final class SameOriginRedirectPolicy implements RedirectPolicy
{
	@Override
	public boolean a(int redirects, b_2 status, URI from, URI to)
	{
		return from.getHost().equalsIgnoreCase(to.getHost()) && from.getPort() == to.getPort()
			&& !("https".equalsIgnoreCase(from.getScheme()) && !"https".equalsIgnoreCase(to.getScheme()));
	}
}
