/*
 * Posted by DiscoveryThread on a DAV wrapper error; running it calls the activity's
 * onUnauthorized.
 */
package org.dmfs.carddav.authenticator;

class RetryDiscoveryRunnable implements Runnable
{
	final DiscoveryThread owner;


	RetryDiscoveryRunnable(DiscoveryThread thread)
	{
		owner = thread;
	}


	public void run()
	{
		owner.activity.onUnauthorized();
	}
}
