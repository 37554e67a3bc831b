/*
 * Posted for any discovery failure not caught more specifically; it shows the network error on the
 * UI thread.
 */
package org.dmfs.carddav.authenticator;

class GenericErrorRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	GenericErrorRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showNetworkError();
	}
}
