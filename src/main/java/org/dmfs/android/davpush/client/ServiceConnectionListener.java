/*
 * Writes the bound service into PushClient's package-private fields. Connecting sets service and
 * bound.
 */
package org.dmfs.android.davpush.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionListener implements ServiceConnection
{
	final PushClient client;


	ServiceConnectionListener(PushClient client)
	{
		this.client = client;
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		client.service = (PushService) service;
		client.bound = true;
	}


	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only service is cleared here, so bound keeps its value until PushClient.unbind resets
		// it.
		client.service = null;
	}
}
