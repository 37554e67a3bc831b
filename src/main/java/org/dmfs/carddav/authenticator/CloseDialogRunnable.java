/*
 * Hides the progress dialog of the activity held by an OAuth discovery thread once posted and run.
 */
package org.dmfs.carddav.authenticator;

class CloseDialogRunnable implements Runnable
{
	CloseDialogRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		authenticator = oAuthDiscoveryThread;
	}


	public void run()
	{
		authenticator.activity.hideProgressDialog();
	}

	final OAuthDiscoveryThread authenticator;
}
