package org.dmfs.carddav.authenticator;

/**
 * Runnable to be executed if we successfully extracted a Certificate.
 */
class CertificateFoundRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	CertificateFoundRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showCertificateWarning();
	}
}
