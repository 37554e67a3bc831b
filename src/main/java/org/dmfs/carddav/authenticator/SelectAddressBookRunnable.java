/*
 * When run, asks the activity of the given OAuthDiscoveryThread to let the user pick an address
 * book.
 */
package org.dmfs.carddav.authenticator;

class SelectAddressBookRunnable implements Runnable
{
	SelectAddressBookRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		authenticator = oAuthDiscoveryThread;
	}


	public void run()
	{
		authenticator.activity.selectAddressBook();
	}

	final OAuthDiscoveryThread authenticator;
}
