/*
 * When run, calls showCardDavErrorDialog on the activity held by the owning DiscoveryThread.
 */
package org.dmfs.carddav.authenticator;

class TaskStartRunnable implements Runnable
{
	final DiscoveryThread owner;


	TaskStartRunnable(DiscoveryThread owner)
	{
		this.owner = owner;
	}


	@Override
	public void run()
	{
		owner.activity.showCardDavErrorDialog();
	}
}
