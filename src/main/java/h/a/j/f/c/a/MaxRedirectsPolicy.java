package h.a.j.f.c.a;

import h.a.j.b_2;

import java.net.URI;


/**
 * Follows at most the given number of redirects, each as the given policy says.
 */
public final class MaxRedirectsPolicy implements RedirectPolicy
{
	private final int mMaxRedirects;
	private final RedirectPolicy mDelegate;


	public MaxRedirectsPolicy(int maxRedirects, RedirectPolicy delegate)
	{
		mMaxRedirects = maxRedirects;
		mDelegate = delegate;
	}


	@Override
	public boolean a(int redirects, b_2 status, URI from, URI to)
	{
		return redirects < mMaxRedirects && mDelegate.a(redirects, status, from, to);
	}
}
