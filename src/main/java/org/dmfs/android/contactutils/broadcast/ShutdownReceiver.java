/*
 * Forwards a received broadcast to in-process listeners as a local "shutdown" broadcast, so
 * components registered with LocalBroadcastManager hear of it without a receiver of their own.
 */
package org.dmfs.android.contactutils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ShutdownReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent broadcastIntent = new Intent("shutdown");
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}

}
