/*
 * Turns CopyExecutor callbacks into CopyWorkerService state changes, progress broadcasts and
 * notification updates by writing the service's shared fields directly.
 */
package org.dmfs.android.contactutils.service;

import static app.sync.contacts.ContactSyncSetup.savePreference;

import org.dmfs.android.contactutils.service.CopyExecutor.CopyExecutorListener;
import org.dmfs.android.contactutils.service.CopyWorkerService.WorkerState;

/**
 * A simple callback for the copy executor. Updates the service status and sends out according broadcast events to update activities.
 * 
 */
class ServiceCallback implements CopyExecutorListener
{
	private final static String TAG = "ContactCopyWorkerService";

	final CopyWorkerService service;

	ServiceCallback(CopyWorkerService service)
	{
		this.service = service;
	}

	@Override
	public void onCopyComplete()
	{
		savePreference(TAG, "onCopyComplete");

		service.state = WorkerState.COMPLETE;
		service.progressBroadcaster.sendCompleteBroadcast();
		service.updateNotification();
	}

	@Override
	public void onContactsCopied(int copyCount)
	{
		// The copyCount argument is ignored; the counter rises by one per call, so progress is
		// measured against totalContacts one batch at a time.
		service.copiedCount = service.copiedCount + 1;
		savePreference(TAG, "onCopiedContacts " + service.copiedCount + "/" + service.totalContacts);
		// With totalContacts 3, the first two calls send progress 1/3 and 2/3, and the third sets
		// COMPLETE.
		if (service.copiedCount < service.totalContacts)
		{
			service.state = WorkerState.COPYING;
			service.progressBroadcaster.sendProgressBroadcast(service.totalContacts, service.copiedCount);
		}
		else
		{
			service.state = WorkerState.COMPLETE;
			service.progressBroadcaster.sendCompleteBroadcast();
		}
		service.updateNotification();
	}

	@Override
	public void onCopyStart()
	{
		savePreference(TAG, "onCopyStart");

		// State is set to COPYING before updateNotification so that method posts the progress
		// notification rather than the waiting one.
		service.state = WorkerState.COPYING;
		service.copiedCount = 0;
		service.progressBroadcaster.sendProgressBroadcast(service.totalContacts, service.copiedCount);
		service.updateNotification();
	}
}
