/*
 * On its broadcast, starts SyncTriggerHelperService below API 26. It then schedules a repeating
 * AutoSyncBroadcastReceiver alarm for each account of the app's type whose PERIODICSYNC user data
 * is "true". The context and alarmManager fields are set in onReceive before scheduleAutoSync,
 * which depends on both.
 */
package org.dmfs.caldav.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.sync.log.Log2;

import org.dmfs.caldav.lib.StringResources;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Both fields are assigned at the start of each onReceive call.
	 */
	private AlarmManager alarmManager;
	private Context context;


	/**
	 * Builds the same PendingIntent for every account (request code 0, same target). Canceling
	 * first therefore replaces any earlier alarm, and the last account scheduled sets the
	 * interval.
	 */
	private void scheduleAutoSync(Account acc, long syncInterval)
	{
		// setup the autosync
		Intent autoSyncIntent = new Intent(context, AutoSyncBroadcastReceiver.class);
		PendingIntent autoSyncStartPending = PendingIntent.getBroadcast(context, 0, autoSyncIntent, 0);
		alarmManager.cancel(autoSyncStartPending);
		// The first trigger is the current elapsed time, so the alarm fires promptly and then
		// roughly every syncInterval milliseconds. Because the alarm is inexact, the system may
		// batch it with others.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), syncInterval, autoSyncStartPending);
	}


	@Override
	public void onReceive(Context acontext, Intent intent)
	{
		this.context = acontext;
		if (Build.VERSION.SDK_INT < 26) {
			context.startService(new Intent(context, SyncTriggerHelperService.class));
		}
		// schedule an auto-sync IF possible

		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(context.getString(StringResources.account_type));
		for (Account acc : accounts)
		{
			// parseBoolean yields false for missing data or any value other than "true", ignoring
			// case.
			if (Boolean.parseBoolean(accountManager.getUserData(acc, "PERIODICSYNC")))
			{
				// periodic sync is enabled
				Log2.debug("org.dmfs.caldav.syncadapter.BootBroadcastReceiver", "enable auto sync for " + acc.name);
				// Long.valueOf throws NumberFormatException if SYNCINTERVAL is missing or not a
				// number.
				scheduleAutoSync(acc, Long.valueOf(accountManager.getUserData(acc, "SYNCINTERVAL")));
			}

		}
	}
}
