/*
 * Posted for SSL failures that yield no certificate to offer; it shows the network error.
 */
package org.dmfs.carddav.authenticator;

class SslErrorRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	SslErrorRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showNetworkError();
	}
}
