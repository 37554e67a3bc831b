package d.b.a;

import android.util.Base64;

import h.a.j.a.a_2;
import h.a.j.f.HeaderRequest;
import h.a.r.b.k;

import java.nio.charset.StandardCharsets;


/**
 * Authenticates API requests as the client with the given credentials (HTTP Basic client authentication).
 */
public final class e_2
{
	private final k mCredentials;


	public e_2(k credentials)
	{
		mCredentials = credentials;
	}


	public <T> a_2<T> a(a_2<T> request)
	{
		return new HeaderRequest<>(request, "Authorization",
			"Basic " + Base64.encodeToString((mCredentials.a() + ":" + mCredentials.b()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
	}
}
