/*
 * Auth scheme factory that ignores the given HTTP parameters and returns a new DigestScheme each
 * time, so no scheme instance is shared between callers.
 */
package caldav;

import org.apache.http.auth.AuthScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

/**
 * {@link AuthSchemeFactory} that creates {@link DigestScheme} instances.
 */
public class CustomAuthSchemeFactory implements AuthSchemeFactory
{

	@Override
	public AuthScheme newInstance(HttpParams params)
	{
		return new DigestScheme();
	}

}
