package org.dmfs.caldav.authenticator;

/**
 * A simple {@link Runnable} that lets the activity of a {@link DiscoveryThread} report an address that is no calendar.
 * 
 */
class ReportNoCalendarRunnable implements Runnable
{
	final DiscoveryThread holder;


	ReportNoCalendarRunnable(DiscoveryThread holder)
	{
		this.holder = holder;
	}


	@Override
	public void run()
	{
		// The holder is kept only to reach its activity.
		holder.activity.showCaldavError();
	};
};
