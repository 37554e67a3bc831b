package h.a.r;

import java.net.URI;


/**
 * The endpoints of an OAuth2 service.
 */
public interface OAuth2Endpoints
{
	/**
	 * The token endpoint.
	 */
	URI a();


	/**
	 * The authorization endpoint.
	 */
	URI b();
}
