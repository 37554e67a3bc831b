/*
 * Calls onUnauthorized on the activity held by an OAuth discovery thread, once posted to a handler
 * and run.
 */
package org.dmfs.carddav.authenticator;

class RetryRunnable implements Runnable
{
	final OAuthDiscoveryThread authenticator;


	RetryRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		authenticator = oAuthDiscoveryThread;
	}


	public void run()
	{
		authenticator.activity.onUnauthorized();
	}
}
