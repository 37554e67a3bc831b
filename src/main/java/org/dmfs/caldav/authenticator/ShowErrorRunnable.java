package org.dmfs.caldav.authenticator;

/**
 * A simple {@link Runnable} that lets the activity of a {@link DiscoveryThread} handle a failed authorization.
 * 
 */
class ShowErrorRunnable implements Runnable
{
	final DiscoveryThread holder;


	ShowErrorRunnable(DiscoveryThread holder)
	{
		this.holder = holder;
	}


	@Override
	public void run()
	{
		// The holder is kept only to reach its activity.
		holder.activity.onUnauthorized();
	}
}
