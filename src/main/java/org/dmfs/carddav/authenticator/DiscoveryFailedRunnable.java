package org.dmfs.carddav.authenticator;

/**
 * Runnable to be executed when the setup isn't supported.
 */
class DiscoveryFailedRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	DiscoveryFailedRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.dismissProgress();
	}
}
