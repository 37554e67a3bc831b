package h.a.r.b;

import java.net.URI;

import lib.core.oauth.OAuth2Flow;


/**
 * An OAuth2 client of the given authorization server with the given credentials and redirect URI.
 */
public final class d_2 implements j
{
	private final h.a.r.d_2 mEndpoints;
	private final k mCredentials;
	private final URI mRedirectUri;


	public d_2(h.a.r.d_2 endpoints, k credentials, URI redirectUri)
	{
		mEndpoints = endpoints;
		mCredentials = credentials;
		mRedirectUri = redirectUri;
	}


	@Override
	public OAuth2Flow a(String scope)
	{
		return new OAuth2Flow(mEndpoints.b(), mEndpoints.a(), mCredentials.a(), mCredentials.b(), mRedirectUri.toString(), scope);
	}
}
