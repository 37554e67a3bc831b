package org.dmfs.caldav.authenticator;

/**
 * A simple {@link Runnable} that lets the activity of a {@link DiscoveryThread} let the user select the calendar found.
 * 
 */
class SelectCalendarsRunnable implements Runnable
{
	final DiscoveryThread holder;


	SelectCalendarsRunnable(DiscoveryThread holder)
	{
		this.holder = holder;
	}


	@Override
	public void run()
	{
		// The holder is kept only to reach its activity.
		holder.activity.selectCalendars();
	}
}
