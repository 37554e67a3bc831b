/*
 * Runs a request through the delegate executor and repeats it after an IOException for as long as
 * the retry policy allows. Other exceptions go straight to the caller.
 */
package h.a.j.f.d;

import h.a.j.a.c_2;

import java.io.IOException;
import java.net.URI;


/**
 * Repeats requests that fail with an I/O error, as the retry policy allows.
 */
public final class b_2 implements c_2
{
	private final c_2 mDelegate;
	private final h.a.j.f.d.a.a_2 mPolicy;


	public b_2(c_2 delegate, h.a.j.f.d.a.a_2 policy)
	{
		mDelegate = delegate;
		mPolicy = policy;
	}


	@Override
	public <T> T a(URI uri, h.a.j.a.a_2<T> request) throws IOException, h.a.j.e.c_2
	{
		// The failure count is local to each call, so every request starts again from zero.
		int failures = 0;
		while (true)
		{
			try
			{
				return mDelegate.a(uri, request);
			}
			catch (IOException e)
			{
				// The count rises before the policy is asked. With a_2(2), failures 1 and 2 retry
				// and failure 3 rethrows, giving at most 3 attempts. UnauthorizedException is
				// never retried.
				if (e instanceof h.a.j.e.UnauthorizedException || !mPolicy.a(++failures))
				{
					throw e;
				}
			}
		}
	}
}
