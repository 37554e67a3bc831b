/*
 * Orders push handlers from highest to lowest priority, e.g. compare(priority 3, priority 5)
 * returns 2, so the 5 sorts first.
 */
package org.dmfs.android.davpush;

import java.util.Comparator;

import org.dmfs.android.davpush.config.PushHandlerConfig.Handler;

class HandlerPriorityComparator implements Comparator<Handler>
{

	final PushService service;


	HandlerPriorityComparator(PushService service)
	{
		this.service = service;
	}


	@Override
	public int compare(Handler object1, Handler object2)
	{
		return object2.priority - object1.priority;
	}

}
