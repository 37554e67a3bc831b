package org.dmfs.carddav.authenticator;

class ShowProgressRunnable implements Runnable
{
	ShowProgressRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		authenticator = oAuthDiscoveryThread;
	}


	public void run()
	{
		authenticator.activity.selectAddressBook();
	}

	final OAuthDiscoveryThread authenticator;
}
