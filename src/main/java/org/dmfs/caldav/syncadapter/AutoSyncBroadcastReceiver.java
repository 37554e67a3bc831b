/*
 * When its broadcast arrives, requests a sync of the calendar authority for every account of the
 * app's account type. An account is included only if automatic sync is on for it and it has no
 * periodic sync scheduled.
 */
package org.dmfs.caldav.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import app.sync.log.Log2;

import org.dmfs.caldav.lib.StringResources;

public class AutoSyncBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log2.debug("org.dmfs.caldav.syncadapter.AutoSyncBroadcastReceiver", "received AutoSyncBroadCast");

		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(context.getString(StringResources.account_type));

		// One bundle is shared by every request; its REQUESTAUTOSYNC extra marks the sync as an
		// automatic one.
		Bundle bundle = new Bundle();
		bundle.putBoolean("REQUESTAUTOSYNC", true);
		for (Account acc : accounts)
		{
			// Accounts with automatic sync off are skipped entirely.
			if (ContentResolver.getSyncAutomatically(acc, CalendarContract.AUTHORITY))
			{
				// this account should get synced automatically, but only if there is no schedule
				if (ContentResolver.getPeriodicSyncs(acc, CalendarContract.AUTHORITY).size() == 0)
				{
					// trigger the auto-sync
					Log2.debug("org.dmfs.caldav.syncadapter.AutoSyncBroadcastReceiver", "auto-syncing " + acc.name);
					ContentResolver.requestSync(acc, CalendarContract.AUTHORITY, bundle);
				}
			}
		}

	}
}
