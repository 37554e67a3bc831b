package h.a.j.f.c.a;

import h.a.j.b_2;

import java.net.URI;


/**
 * Decides whether to follow a redirect.
 */
public interface RedirectPolicy
{
	/**
	 * Whether to follow the redirect with the given status from one {@link URI} to another, after the given number of redirects.
	 */
	boolean a(int redirects, b_2 status, URI from, URI to);
}
