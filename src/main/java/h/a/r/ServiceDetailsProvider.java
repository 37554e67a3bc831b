package h.a.r;

import java.net.URI;


/**
 * Gives the redirect URI, the client credentials and the endpoints of the OAuth2 service that an auth token type names. The token type
 * names the service in its scheme-specific part, e.g. <code>oauth2:example.com#scope=…</code>.
 */
public abstract class ServiceDetailsProvider
{
	/**
	 * The redirect URI of the service on the given host.
	 */
	public abstract String a(String host, String name);


	/**
	 * The client credentials of the service on the given host.
	 */
	public abstract OAuth2ClientCredentials b(String host, String name);


	/**
	 * The endpoints of the service on the given host.
	 */
	public abstract OAuth2Endpoints c(String host, String name);


	public URI a(URI service)
	{
		return URI.create(a(service.getSchemeSpecificPart(), service.getScheme()));
	}


	public OAuth2ClientCredentials b(URI service)
	{
		return b(service.getSchemeSpecificPart(), service.getScheme());
	}


	public OAuth2Endpoints c(URI service)
	{
		return c(service.getSchemeSpecificPart(), service.getScheme());
	}
}
