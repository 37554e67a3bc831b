/*
 * Posted after an HTTP protocol error during discovery; it shows the network error on the UI
 * thread.
 */
package org.dmfs.carddav.authenticator;

class ClientProtocolErrorRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	ClientProtocolErrorRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showNetworkError();
	}
}
