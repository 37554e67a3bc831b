package h.a.r.b;

import java.net.URI;

import lib.core.oauth.OAuth2Flow;


/**
 * An OAuth2 client of the given authorization server with the given credentials and redirect URI.
 */
public final class BasicOAuth2Client implements OAuth2Client
{
	private final h.a.r.OAuth2Endpoints mEndpoints;
	private final k mCredentials;
	private final URI mRedirectUri;


	public BasicOAuth2Client(h.a.r.OAuth2Endpoints endpoints, k credentials, URI redirectUri)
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
