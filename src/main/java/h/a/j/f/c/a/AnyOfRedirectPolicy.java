package h.a.j.f.c.a;

import h.a.j.b_2;

import java.net.URI;


/**
 * Follows a redirect that any of the given policies follows.
 */
public final class AnyOfRedirectPolicy implements RedirectPolicy
{
	private final RedirectPolicy[] mPolicies;


	public AnyOfRedirectPolicy(RedirectPolicy... policies)
	{
		mPolicies = policies;
	}


	@Override
	public boolean a(int redirects, b_2 status, URI from, URI to)
	{
		for (RedirectPolicy policy : mPolicies)
		{
			if (policy.a(redirects, status, from, to))
			{
				return true;
			}
		}
		return false;
	}
}
