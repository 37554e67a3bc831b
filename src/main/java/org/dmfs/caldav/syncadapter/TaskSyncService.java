package org.dmfs.caldav.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A {@link Service} used by the Android system to perform sync actions.
 */
public class TaskSyncService extends Service
{
	private static final Object lock = new Object();

	/**
	 * One adapter per process, shared by all bindings. Subclasses that override onCreate leave
	 * this field unset.
	 */
	private static TaskSyncAdapter syncAdapter = null;


	@Override
	public IBinder onBind(Intent arg0)
	{
		return syncAdapter.getSyncAdapterBinder();
	}


	@Override
	public void onCreate()
	{
		synchronized (lock)
		{
			if (syncAdapter == null)
			{
				// Built once under the lock. onBind depends on it, and the system calls onCreate
				// before onBind.
				syncAdapter = new TaskSyncAdapter(getApplicationContext(), true);
			}
		}
	}
}
