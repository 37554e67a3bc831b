/*
 * Each call returns a new TokenAuthScheme, so challenge state is never shared between schemes; the
 * params are not read.
 */
package org.dmfs.android.authenticator.auth2;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

public final class TokenAuthSchemeFactory implements AuthSchemeFactory
{

	public AuthScheme newInstance(HttpParams params)
	{
		return new TokenAuthScheme();
	}

}
