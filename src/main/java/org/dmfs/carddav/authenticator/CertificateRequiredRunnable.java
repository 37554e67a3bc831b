package org.dmfs.carddav.authenticator;

/**
 * Runnable to be executed when a certificate is required.
 */
class CertificateRequiredRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	CertificateRequiredRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showCertificateWarning();
	}
}
