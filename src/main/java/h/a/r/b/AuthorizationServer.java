package h.a.r.b;

import java.net.URI;


/**
 * The endpoints of an OAuth2 authorization server. Tokens without a lifetime live for the flow's default of one hour.
 */
public final class AuthorizationServer implements h.a.r.OAuth2Endpoints
{
	private final URI mAuthorizationEndpoint;
	private final URI mTokenEndpoint;


	public AuthorizationServer(URI authorizationEndpoint, URI tokenEndpoint, h.a.v.b_2 defaultTokenLifetime)
	{
		mAuthorizationEndpoint = authorizationEndpoint;
		mTokenEndpoint = tokenEndpoint;
	}


	@Override
	public URI a()
	{
		return mTokenEndpoint;
	}


	@Override
	public URI b()
	{
		return mAuthorizationEndpoint;
	}
}
