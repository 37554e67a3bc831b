package org.dmfs.carddav.authenticator;

/**
 * Runnable to show an appropriate error dialog.
 */
class VerifyFailedRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	VerifyFailedRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.showCardDavError();
	}
}
