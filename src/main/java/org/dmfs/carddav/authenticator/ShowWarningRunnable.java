/*
 * When run, shows the network error dialog of the activity held by the given OAuth discovery
 * thread.
 */
package org.dmfs.carddav.authenticator;

class ShowWarningRunnable implements Runnable
{
	ShowWarningRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		authenticator = oAuthDiscoveryThread;
	}


	public void run()
	{
		authenticator.activity.showNetworkErrorDialog();
	}

	final OAuthDiscoveryThread authenticator;
}
