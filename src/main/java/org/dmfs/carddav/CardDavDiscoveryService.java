/*
 * Bound service that hands every client the same DiscoveryBinder, created with this service as its
 * DiscoveryCallback.
 */
package org.dmfs.carddav;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.dmfs.android.servicediscovery.DiscoveryBinder;
import org.dmfs.android.servicediscovery.DiscoveryCallback;

public class CardDavDiscoveryService extends Service implements DiscoveryCallback
{
	DiscoveryBinder discoveryBinder = new DiscoveryBinder(this);


	@Override
	public IBinder onBind(Intent intent)
	{
		return discoveryBinder;
	}
}
