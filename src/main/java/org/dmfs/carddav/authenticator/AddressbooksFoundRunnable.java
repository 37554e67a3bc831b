package org.dmfs.carddav.authenticator;

/**
 * Runnable to be executed when no error occurred and at least one address book was found.
 */
class AddressbooksFoundRunnable implements Runnable
{
	final AddressbookDiscoveryThread discovery;


	AddressbooksFoundRunnable(AddressbookDiscoveryThread discovery)
	{
		this.discovery = discovery;
	}


	@Override
	public void run()
	{
		discovery.activity.selectAddressBooks();
	}
}
