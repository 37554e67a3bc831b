/*
 * When run, calls onLoginSucceeded on the activity held by the owning DiscoveryThread.
 */
package org.dmfs.carddav.authenticator;

class TaskEndRunnable implements Runnable
{
	final DiscoveryThread owner;


	TaskEndRunnable(DiscoveryThread owner)
	{
		this.owner = owner;
	}


	@Override
	public void run()
	{
		owner.activity.onLoginSucceeded();
	}
}
