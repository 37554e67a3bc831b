package org.dmfs.android.autodiscovery;

import java.util.concurrent.TimeoutException;

import org.dmfs.android.asd.handler.DiscoveryHandler;

public interface DiscoveryApi {

	/**
	 * @return the result of the first handler that knows the email address or <code>null</code> if this is unknown.
	 */
	public abstract String discover(String emailAddress);

	/**
	 * Retrieves the domain name from a given address.
	 *
	 * @param emailAddress
	 *            A (potential) email address
	 *
	 * @return The domain name or <code>null</code> if this was not an email address.
	 */
	public abstract String extractDomain(String emailAddress);

	/**
	 * In DiscoveryService this runs every handler with the resolved credentials and calls
	 * onDiscoveryFinished itself only when no handler returns true.
	 */
	public abstract void resolveAccount(AuthFuture credentials, DiscoveryHandler.ResultListener eventHandler)
			throws InterruptedException, TimeoutException;

}
