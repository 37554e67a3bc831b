/*
 * Keeps an OnDisplayReceiver registered for screen-on broadcasts while the service is alive. It is
 * registered in onCreate and unregistered in onDestroy, and any failure in either step is shown as
 * a bug notification instead of being thrown.
 */
package org.dmfs.caldav.syncadapter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.dmfs.bugNotifications.BugNotification;
import org.dmfs.caldav.lib.OnDisplayReceiver;

public class SyncTriggerHelperService extends Service {
	private BroadcastReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Context context;

	@Override
	public void onCreate()
	{
		context = getApplicationContext();
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenReceiver = new OnDisplayReceiver(this);
			registerReceiver(screenReceiver, filter);
		} catch (Exception ex) {
			new BugNotification.Builder(context, ex).show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, which registers
		// the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			// Throws if registration in onCreate failed, which the catch reports.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			new BugNotification.Builder(context, e).show();
		}
		super.onDestroy();
	}
}
