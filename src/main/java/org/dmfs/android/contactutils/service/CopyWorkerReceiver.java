package org.dmfs.android.contactutils.service;

import static app.sync.contacts.ContactSyncSetup.savePreference;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dmfs.android.contactutils.service.CopyWorkerService.WorkerState;

import java.util.Iterator;

/**
 * Dispatches the local broadcasts registered in CopyWorkerService.onCreate to the service,
 * changing its state, counters and jobs.
 */
class CopyWorkerReceiver extends BroadcastReceiver
{
	private final static String TAG = "ContactCopyWorkerService";

	final CopyWorkerService service;

	CopyWorkerReceiver(CopyWorkerService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			/*
			 * Received an event for the ContactCopyWorkerService.
			 */
			if ("contact_copy_worker_service_broadcast".equals(intent.getAction()))
			{
				/*
				 * Events are ignored while the service is stopping or stopped.
				 */
				if (service.state == WorkerState.STOPPING || service.state == WorkerState.STOPPED)
				{
					// Once stopping, dialog registration events are dropped, so dialogCount no
					// longer changes.
					return;
				}

				if (intent.hasExtra("extra_unregister") && intent.getBooleanExtra("extra_unregister", false))
				{
					savePreference(TAG, "Broadcast received: Unregister progress dialog");
					// There is no lower bound. Extra unregister events can take the count below
					// zero.
					service.dialogCount = service.dialogCount - 1;
					if (service.dialogCount <= 0)
					{
						// The notification is switched on when the last dialog leaves, even if the
						// service was started without one.
						service.showNotification = true;
					}
					service.updateNotification();
				}
				/*
				 * A progress dialog has been registered, so the notification is canceled and the dialog gets the current state.
				 */
				else if (intent.hasExtra("extra_register") && intent.getBooleanExtra("extra_register", false))
				{
					savePreference(TAG, "Broadcast received: Register progress dialog");
					service.dialogCount = service.dialogCount + 1;
					service.showNotification = false;
					if (service.dialogCount > 0)
					{
						service.notificationHelper.cancelNotification(1);
					}

					// Update the progress dialog.
					if (service.state == WorkerState.WAITING)
					{
						service.progressBroadcaster.sendWaitingBroadcast();
					}
					else if (service.state == WorkerState.COPYING)
					{
						service.progressBroadcaster.sendProgressBroadcast(service.totalContacts, service.copiedCount);
					}
					else
					{
						service.progressBroadcaster.sendCompleteBroadcast();
					}

				}
				/*
				 * Boot event, only logged.
				 */
				else if (intent.hasExtra("extra_boot") && intent.getBooleanExtra("extra_boot", false))
				{
					savePreference(TAG, "Broadcast received: Booted");
				}
				/*
				 * Shutdown event.
				 */
				else if (intent.hasExtra("extra_shutdown") && intent.getBooleanExtra("extra_shutdown", false))
				{
					savePreference(TAG, "Broadcast received: Shutdown");
					// Only the state changes here. Unlike the "shutdown" action, no jobs are
					// cancelled.
					service.state = WorkerState.STOPPING;
				}
				return;
			}

			/*
			 * The synchronization has completed.
			 */
			else if ("account_synced".equals(intent.getAction()) && "com.android.contacts".equals(intent.getStringExtra("authority")))
			{
				savePreference(TAG, "Broadcast received: Sync finished");
				Account account = intent.getParcelableExtra("account");

				// If the sync of this account was awaited, enqueue an account job for this account
				// and start the copy job.
				for (Iterator<Account> iterator = service.pendingAccounts.iterator(); iterator.hasNext();)
				{
					Account pendingAccount = iterator.next();
					if (pendingAccount.equals(account))
					{
						// Removing through the iterator keeps the loop valid. Each matching entry
						// queues its own account and copy job.
						iterator.remove();
						// The account job is submitted before the copy job, so in submission order
						// the totals are refreshed before copying.
						service.enqueueAccountJob(account);
						service.startCopyJob();

						savePreference(TAG, "Adding copy job for account: " + account.name.hashCode());
					}
				}
				return;
			}
			/*
			 * The received intent is a shutdown intent.
			 */
			else if ("shutdown".equals(intent.getAction()))
			{
				service.shutdown();
				return;
			}
			/*
			 * The received intent is a cleanup intent.
			 */
			else if ("cleanup".equals(intent.getAction()))
			{
				service.cleanup(intent);
				return;
			}
			/*
			 * The received intent is a cancel pending records intent.
			 */
			else if ("cancel_pending_records".equals(intent.getAction()))
			{
				service.cancelPendingRecords(intent);
				return;
			}
		}
	}

}
