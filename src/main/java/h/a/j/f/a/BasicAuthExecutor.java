/*
 * Adds a Basic Authorization header to each request before passing it to the delegate executor. It
 * also wraps the response handling so that a 401 status throws UnauthorizedException instead of
 * reaching the request's own handler.
 */
package h.a.j.f.a;

import android.util.Base64;

import h.a.j.a.c_2;
import h.a.j.a.d_2;
import h.a.j.a.f_2;
import h.a.j.b_2;
import h.a.j.f.HeaderRequest;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;


/**
 * Sends every request with Basic authentication. A 401 response to these credentials throws {@link h.a.j.e.UnauthorizedException}.
 */
public final class BasicAuthExecutor implements c_2
{
	private final c_2 mDelegate;
	private final q mCredentials;


	public BasicAuthExecutor(c_2 delegate, q credentials)
	{
		mDelegate = delegate;
		mCredentials = credentials;
	}


	@Override
	public <T> T a(URI uri, final h.a.j.a.a_2<T> request) throws IOException, h.a.j.e.c_2
	{
		// The header is built on each call as user name plus ":" plus password, encoded as UTF-8
		// and then as Base64. NO_WRAP keeps the value on one line, as a header requires.
		String basic = Base64.encodeToString((mCredentials.r() + ":" + mCredentials.f()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		final h.a.j.a.a_2<T> authenticated = new HeaderRequest<>(request, "Authorization", "Basic " + basic);
		// An anonymous wrapper is needed because HeaderRequest passes response handling straight
		// through. This wrapper adds the check for 401 in front of it.
		return mDelegate.a(uri, new h.a.j.a.a_2<T>()
		{
			@Override
			public h.a.j.g.h_2 a()
			{
				return authenticated.a();
			}


			@Override
			public h.a.j.a_2 b()
			{
				return authenticated.b();
			}


			@Override
			public h.a.j.a.b_2 c()
			{
				return authenticated.c();
			}


			@Override
			public f_2<T> a(d_2 response)
			{
				// Because of status equality by code, any response with code 401 matches, whatever
				// status instance the delegate made.
				if (b_2.v.equals(response.c()))
				{
					return unauthorized -> {
						// UnauthorizedException is an IOException, and the retry executor rethrows
						// it at once instead of retrying with the same credentials.
						throw new h.a.j.e.UnauthorizedException("credentials not accepted by " + unauthorized.b());
					};
				}
				return authenticated.a(response);
			}
		});
	}
}
