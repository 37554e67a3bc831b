/*
 * A redirect policy that accepts only statuses 302, 303 and 307 and leaves the final decision to
 * the wrapped policy.
 */
package h.a.j.f.c.a;

import h.a.j.b_2;

import java.net.URI;


/**
 * Follows temporary redirects (302, 303, 307) that the given policy follows.
 */
public final class TemporaryRedirectPolicy implements RedirectPolicy
{
	private final RedirectPolicy mDelegate;


	public TemporaryRedirectPolicy(RedirectPolicy delegate)
	{
		mDelegate = delegate;
	}


	@Override
	public boolean a(int redirects, b_2 status, URI from, URI to)
	{
		// The delegate is consulted only after the status matches. For example, 301 is refused
		// here even if the delegate would follow it.
		return (status.a() == 302 || status.a() == 303 || status.a() == 307) && mDelegate.a(redirects, status, from, to);
	}
}
