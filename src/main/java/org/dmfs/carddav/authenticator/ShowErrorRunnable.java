/*
 * Posted by DiscoveryThread for unexpected exceptions; shows the activity's network error dialog
 * when run.
 */
package org.dmfs.carddav.authenticator;

class ShowErrorRunnable implements Runnable
{
	final DiscoveryThread owner;


	ShowErrorRunnable(DiscoveryThread thread)
	{
		owner = thread;
	}


	public void run()
	{
		owner.activity.showNetworkErrorDialog();
	}
}
