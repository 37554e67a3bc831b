/*
 * Sends sponsoring requests to the API. a resolves "sponsoring" against the base URI, adds Basic
 * authorization to the request and runs it on the executor. An IOException becomes the same
 * exception type that the request raises for a refusal.
 */
package d.b.a;

import app.model.errors.ModelException;
import d.b.a.b.c_2;
import d.b.a.c.b_2;

import java.io.IOException;
import java.net.URI;


/**
 * The TalteVel API at the given {@link URI}, reached through an HTTP executor.
 */
public final class d_2 implements f_2
{
	private final h.a.j.a.c_2 mExecutor;
	private final e_2 mAuthorization;
	private final URI mApiUri;


	public d_2(h.a.j.a.c_2 executor, e_2 authorization, URI apiUri)
	{
		mExecutor = executor;
		mAuthorization = authorization;
		mApiUri = apiUri;
	}


	@Override
	public c_2 a(b_2 request) throws h.a.j.e.c_2, ModelException
	{
		try
		{
			// URI.resolve keeps the base path only up to its last slash, so a base without a
			// trailing slash loses its last segment.
			return mExecutor.a(mApiUri.resolve("sponsoring"), mAuthorization.a(request));
		}
		catch (IOException e)
		{
			throw new h.a.j.e.c_2("API not reachable", e);
		}
	}
}
