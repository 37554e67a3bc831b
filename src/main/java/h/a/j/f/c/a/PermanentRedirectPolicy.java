/*
 * A redirect policy that accepts only statuses 301 and 308 and lets the wrapped policy decide on
 * those.
 */
package h.a.j.f.c.a;

import h.a.j.b_2;

import java.net.URI;


/**
 * Follows permanent redirects (301, 308) that the given policy follows.
 */
public final class PermanentRedirectPolicy implements RedirectPolicy
{
	private final RedirectPolicy mDelegate;


	public PermanentRedirectPolicy(RedirectPolicy delegate)
	{
		mDelegate = delegate;
	}


	@Override
	public boolean a(int redirects, b_2 status, URI from, URI to)
	{
		// The status check runs first, so the delegate is never asked about other codes. For
		// example, 302 gives false without calling it.
		return (status.a() == 301 || status.a() == 308) && mDelegate.a(redirects, status, from, to);
	}
}
