/*
 * Creates, on first onCreate and under a lock, one TaskSyncAdapter kept in a static field separate
 * from the parent's, and hands its binder to the system in onBind.
 */
package org.dmfs.caldav.syncadapter;

import android.content.Intent;
import android.os.IBinder;

public class MirakelSyncService extends TaskSyncService
{
	private static final Object lock2 = new Object();
	private static TaskSyncAdapter syncAdapter2 = null;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return syncAdapter2.getSyncAdapterBinder();
	}


	@Override
	public void onCreate()
	{
		synchronized (lock2)
		{
			if (syncAdapter2 == null)
			{
				syncAdapter2 = new TaskSyncAdapter(getApplicationContext(), true);
			}
		}
	}
}
