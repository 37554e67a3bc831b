/*
 * Reports contact-copy state (progress, completion, waiting) as in-process broadcasts through
 * LocalBroadcastManager. Each report is first recorded as a text message via
 * ContactSyncSetup.savePreference.
 */
package org.dmfs.android.contactutils.broadcast;

import android.content.Context;
import android.content.Intent;

import app.sync.contacts.ContactSyncSetup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CopyProgressBroadcastManager
{
	private LocalBroadcastManager broadcastManager;


	public CopyProgressBroadcastManager(Context context)
	{
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}


	public void sendCompleteBroadcast()
	{
		ContactSyncSetup.savePreference("CopyProgressBroadcastManager", "Complete. All contacts copied.");
		Intent localIntent = new Intent("contact_copy_complete");
		broadcastManager.sendBroadcast(localIntent);
	}


	public void sendProgressBroadcast(int pending, int copied)
	{
		ContactSyncSetup.savePreference("CopyProgressBroadcastManager", copied + " of " + pending + " contacts copied");
		// The message is recorded even when pending is zero, but no broadcast goes out then; for
		// example, (0, 0) only logs "0 of 0 contacts copied".
		if (pending > 0)
		{
			Intent localIntent = new Intent("contact_copy_progress_broadcast");
			localIntent.putExtra("pending_contacts", pending);
			localIntent.putExtra("copied_contacts", copied);
			broadcastManager.sendBroadcast(localIntent);
		}
	}


	/**
	 * Unlike progress, this and the complete broadcast carry no extras, only their action string.
	 */
	public void sendWaitingBroadcast()
	{
		ContactSyncSetup.savePreference("CopyProgressBroadcastManager", "waiting for sync");
		Intent localIntent = new Intent("contact_copy_waiting_broadcast");
		broadcastManager.sendBroadcast(localIntent);
	}
}
