package org.dmfs.android.autodiscovery;

/**
 * Implemented by a parent fragment or activity that runs discovery for entered credentials.
 */
public interface DiscoveryListener
{
	/**
	 * Start auto discovery for the given credentials.
	 * 
	 * @param credentials
	 *            The credentials to run the discovery with.
	 */
	public void startDiscovery(AuthFuture credentials);
}
