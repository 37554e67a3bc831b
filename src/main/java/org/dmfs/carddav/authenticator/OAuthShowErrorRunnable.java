/*
 * Posted by OAuthDiscoveryThread for any failure not caught more specifically; it shows the
 * network error dialog on the UI thread.
 */
package org.dmfs.carddav.authenticator;

/**
 * Runnable to show a network error.
 */
class OAuthShowErrorRunnable implements Runnable
{
	final OAuthDiscoveryThread thread;


	OAuthShowErrorRunnable(OAuthDiscoveryThread oAuthDiscoveryThread)
	{
		this.thread = oAuthDiscoveryThread;
	}


	@Override
	public void run()
	{
		thread.activity.showNetworkErrorDialog();
	}
}
