/*
 * Posted when discovery fails with a DavWrapperException; it reports the failure on the UI thread
 * through the activity's unauthorized handling.
 */
package org.dmfs.carddav.authenticator;

/**
 * Runnable to show an unauthorized exception.
 */
class ConnectionErrorRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	ConnectionErrorRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.onUnauthorized();
	}
}
