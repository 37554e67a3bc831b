package org.dmfs.caldav.authenticator;

/**
 * A simple {@link Runnable} that lets the activity of a {@link DiscoveryThread} show the certificate warning.
 * 
 */
class ShowRetryRunnable implements Runnable
{
	final DiscoveryThread holder;


	ShowRetryRunnable(DiscoveryThread holder)
	{
		this.holder = holder;
	}


	@Override
	public void run()
	{
		// The holder is kept only to reach its activity.
		holder.activity.showCertificateWarning();
	}
}
