/*
 * When a sync-complete broadcast arrives, starts CopyWorkerService and then re-sends the account
 * and authority from the incoming intent as a local "account_synced" broadcast. That tells
 * in-process listeners which account finished.
 */
package org.dmfs.android.contactutils.broadcast;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.sync.contacts.ContactSyncSetup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.dmfs.android.contactutils.service.CopyWorkerService;

public class SyncCompleteBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ContactSyncSetup.savePreference("SyncCompleteBroadcastReceiver", "Sync complete received inform the service");
		// The intent must carry extras; this read comes before the try block, so a failure here is
		// not caught.
		Account account = intent.getExtras().getParcelable("account");
		try
		{
			// Before Android O, startService is used. From O on, startForegroundService is needed
			// to start a service from the background, and the service must then call
			// startForeground in time.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				context.startService(new Intent(context, CopyWorkerService.class));
			}
			else
			{
				context.startForegroundService(new Intent(context, CopyWorkerService.class));
			}
			Intent accountSyncedIntent = new Intent("account_synced");
			accountSyncedIntent.putExtra("account", account);
			accountSyncedIntent.putExtra("authority", intent.getStringExtra("authority"));
			LocalBroadcastManager.getInstance(context).sendBroadcast(accountSyncedIntent);
		}
		catch (Exception e)
		{
			ContactSyncSetup.savePreference("TAG", "failed to launch copyworker");
		}

	}
}
