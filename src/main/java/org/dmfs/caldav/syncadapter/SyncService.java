/*
 * Creates, on first onCreate and under a lock, one process-wide CalDavSyncAdapter shared by all
 * instances, and returns its binder from onBind.
 */
package org.dmfs.caldav.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * A {@link Service} used by the Android system to perform sync actions.
 */
public class SyncService extends Service
{
	private static final Object lock = new Object();

	private static CalDavSyncAdapter syncAdapter = null;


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
				syncAdapter = new CalDavSyncAdapter(getApplicationContext(), true);
			}
		}
		// On releases below API 26, each creation also starts the screen-on helper service.
		if (Build.VERSION.SDK_INT < 26) {
			startService(new Intent(this, SyncTriggerHelperService.class));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
