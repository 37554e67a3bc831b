/*
 * Posts a network-error notice: when run, it asks the activity held by the given discovery thread
 * to show that activity's network-error dialog.
 */
package org.dmfs.carddav.authenticator;

/**
 * Runnable to show network errors
 * 
 */
class NetworkErrorRunnable implements Runnable
{

	@SuppressWarnings("hiding")
	final DiscoveryThread	task;

	@SuppressWarnings("hiding")
	NetworkErrorRunnable(DiscoveryThread task)
	{
		this.task = task;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run()
	{
		task.activity.showNetworkErrorDialog();
	}
}
