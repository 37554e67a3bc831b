/*
 * Routes the copy broadcasts to the fragment by action. A progress broadcast passes its counts,
 * which default to 0 when an extra is missing. A waiting broadcast sets the fragment's waiting
 * flag, which lets the cancel button cancel pending records. A completion broadcast marks the UI
 * done and unbinds from the worker service.
 */
package org.dmfs.android.contactutils.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sync.log.Log2;

class CopyProgressReceiver extends BroadcastReceiver
{
	
	final CopyProgressFragment fragment;
	
	CopyProgressReceiver(
			CopyProgressFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(
			Context context,
			Intent intent)
	{

		if (intent.getAction().equals("contact_copy_progress_broadcast"))
		{
			int totalCount, copiedCount;
			
			totalCount = intent.getIntExtra("pending_contacts", 0);
			copiedCount = intent.getIntExtra("copied_contacts", 0);
			
			if (copiedCount == 1)
			{
				Log2.info("CopyProgressFragment", "Broadcast received: Copy started");
			}

			// The status string is passed along as empty, since updateProgress does not read it.
			String status = "";
			fragment.updateProgress(totalCount, copiedCount, status);
		}
		else if (intent.getAction().equals("contact_copy_waiting_broadcast"))
		{
			Log2.info("CopyProgressFragment", "Broadcast received: Waiting to copy");
			fragment.waiting = true;
			fragment.showWaiting();
		}
		else if (intent.getAction().equals("contact_copy_complete"))
		{
			Log2.info("CopyProgressFragment", "Broadcast received: Copy complete");
			fragment.showCompleted();
			if (fragment.serviceBound)
			{
				// unbindService throws IllegalArgumentException for a connection that is no longer
				// registered; catching it lets serviceBound still be cleared.
				try 
				{
					fragment.activity.unbindService(fragment.serviceConnection);
				}
				catch (IllegalArgumentException e)
				{
					
				}
			}
			fragment.serviceBound = false;
		}
	}

}
