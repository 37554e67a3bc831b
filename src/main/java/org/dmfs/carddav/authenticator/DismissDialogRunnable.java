/*
 * Hides the progress dialog of the activity held by an OAuth discovery thread; same effect as
 * CloseDialogRunnable.
 */
package org.dmfs.carddav.authenticator;

class DismissDialogRunnable implements Runnable
{
	DismissDialogRunnable(OAuthDiscoveryThread oauthdiscoverythread)
	{
		authenticator = oauthdiscoverythread;
	}


	public void run()
	{
		authenticator.activity.hideProgressDialog();
	}

	final OAuthDiscoveryThread authenticator;
}
