package api.model.account.services;

import java.net.URI;
import java.security.KeyStore;


/**
 * A service of an account's provider, e.g. its CalDAV or CardDAV server.
 */
public interface AuthorityService
{
	/**
	 * Returns the name of this service.
	 */
	String name();

	/**
	 * Returns the type of this service, like "caldav" or "carddav".
	 */
	String authority();

	/**
	 * Returns the {@link URI} of this service.
	 */
	URI getServiceUri();

	/**
	 * Returns the {@link KeyStore} holding the certificates to trust for this service, or <code>null</code> to use the default trust store.
	 */
	KeyStore getTrustStore();
}
