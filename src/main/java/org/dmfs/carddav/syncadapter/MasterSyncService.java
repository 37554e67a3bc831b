/*
 * Android service that shares one process-wide SyncAdapter, created on first onCreate, and returns
 * that adapter's binder whenever the system binds.
 */
package org.dmfs.carddav.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MasterSyncService extends Service
{

	private static SyncAdapter syncAdapter = null;

	private final static Object lock = new Object();


	@Override
	public void onCreate()
	{
		// The lock and static field ensure later service instances reuse the first adapter instead
		// of building another.
		synchronized (lock)
		{
			if (syncAdapter == null)
			{
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}


	@Override
	public IBinder onBind(Intent intent)
	{
		return syncAdapter.getSyncAdapterBinder();
	}
}
