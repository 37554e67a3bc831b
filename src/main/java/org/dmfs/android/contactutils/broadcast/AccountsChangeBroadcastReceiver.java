/*
 * Reacts to a broadcast by checking the copied-contact store. While pending contacts remain, it
 * asks CopyWorkerService for a cleanup and prefers critical stale accounts over regular ones. Once
 * nothing is pending, it deletes the stale account rows instead. The store is opened and closed
 * within this one onReceive call.
 */
package org.dmfs.android.contactutils.broadcast;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sync.model.CopiedContactStore;

import java.util.ArrayList;

import org.dmfs.android.contactutils.service.CopyWorkerService;

public class AccountsChangeBroadcastReceiver extends BroadcastReceiver
{

	private void startCleanup(Context context, Account criticalAccount, boolean isWaitingForSync)
	{
		Intent intent = new Intent(context, CopyWorkerService.class);
		intent.setAction("cleanup");
		intent.putExtra("critical_account", isWaitingForSync);
		context.startService(intent);
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		CopiedContactStore pendingItemsSqlStore = new CopiedContactStore(context);
		try
		{
			pendingItemsSqlStore.open();

			ArrayList<Account> criticalStaleAccounts = pendingItemsSqlStore.getStaleAccounts(true);
			ArrayList<Account> regularStaleAccounts = pendingItemsSqlStore.getStaleAccounts(false);
			// Both stale lists are read before this check, so at most one cleanup request is sent
			// per broadcast, naming the first account of the chosen list.
			if (pendingItemsSqlStore.countPending(true, false) > 0)
			{
				/*
				 * First take care of critical accounts, if any.
				 */
				 if(criticalStaleAccounts.size()>0)
				 {
				 	startCleanup(context, criticalStaleAccounts.get(0), true);
				 }
				 else if (regularStaleAccounts.size()>0)
				 {
				 	startCleanup(context, regularStaleAccounts.get(0), false);
				 }
			}
			else
			{
				pendingItemsSqlStore.deleteStaleAccountRows();
			}
		}
		finally
		{
			// The finally block closes the store even when open or one of the queries throws.
			pendingItemsSqlStore.close();
		}
	}
}
