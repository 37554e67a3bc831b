package h.a.r.b;

import lib.core.oauth.OAuth2Flow;


/**
 * An OAuth2 client: the endpoints, credentials and redirect URI of a client of one OAuth2 service.
 */
public interface OAuth2Client
{
	/**
	 * Creates the authorization code flow of this client for the given scope.
	 */
	OAuth2Flow a(String scope);
}
