/*
 * Posted by DiscoveryThread on an SSLException; when run it shows the activity's network error
 * dialog.
 */
package org.dmfs.carddav.authenticator;

class ShowSslErrorRunnable implements Runnable
{
	ShowSslErrorRunnable(DiscoveryThread thread)
	{
		owner = thread;
	}


	public void run()
	{
		owner.activity.showNetworkErrorDialog();
	}

    final DiscoveryThread owner;
}
