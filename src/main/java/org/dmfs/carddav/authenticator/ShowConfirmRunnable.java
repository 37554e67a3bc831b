/*
 * Shows the network error dialog of the activity held by an OAuth discovery thread when run.
 */
package org.dmfs.carddav.authenticator;

class ShowConfirmRunnable implements Runnable
{
	ShowConfirmRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		authenticator = oAuthDiscoveryThread;
	}


	public void run()
	{
		authenticator.activity.showNetworkErrorDialog();
	}

	final OAuthDiscoveryThread authenticator;
}
