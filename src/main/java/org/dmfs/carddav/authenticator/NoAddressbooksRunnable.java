package org.dmfs.carddav.authenticator;

class NoAddressbooksRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	NoAddressbooksRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		// there are no address books at that point. Handle this as a network error.
		discovery.activity.showNetworkError();
	}
}
