/*
 * Posted when certificate path validation failed but no path was available; it shows the network
 * error.
 */
package org.dmfs.carddav.authenticator;

class CertificateUnavailableRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	CertificateUnavailableRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showNetworkError();
	}
}
