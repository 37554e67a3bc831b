/*
 * On a received broadcast, counts the pending contacts in the copied-contact store and logs the
 * count through ContactSyncSetup.savePreference. If any are pending, it opens
 * DisplayProgressActivity with a CopyWorkerService intent whose action is "boot", so that screen
 * starts the copy and shows its progress.
 */
package org.dmfs.android.contactutils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sync.contacts.ContactSyncSetup;
import app.sync.model.CopiedContactStore;

import org.dmfs.android.contactutils.gui.DisplayProgressActivity;
import org.dmfs.android.contactutils.service.CopyWorkerService;

public class BootCompleteReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		CopiedContactStore store= new CopiedContactStore(context);
		store.open();
		int pendingContactCount = store.countPending(true, false);
		ContactSyncSetup.savePreference("BootCompleteReceiver", pendingContactCount + " pending contacts");
		// The store is closed before any activity starts; only the count is needed after this
		// point.
		store.close();
		if (pendingContactCount > 0)
		{
			Intent i = new Intent(context, CopyWorkerService.class);
			i.setAction("boot");
			i.putExtra("extra_show_notification", false);
			Intent contactCopyProgressActivityIntent = new Intent(context, DisplayProgressActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
			contactCopyProgressActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			contactCopyProgressActivityIntent.putExtra("extra_service_start_intent", i);
			context.startActivity(contactCopyProgressActivityIntent);
		}
	}
}
