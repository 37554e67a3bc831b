/*
 * Builds a single AddressbookSyncAdapter that every instance of this service shares. Binding
 * clients get that adapter's binder.
 */
package org.dmfs.android.provider.addressbooks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


/**
 * Hosts the {@link AddressbookSyncAdapter}.
 */
public class AddressbookSyncService extends Service
{

    private static AddressbookSyncAdapter syncAdapter;


    @Override
    public void onCreate()
    {
        // The class lock stops two concurrent onCreate calls from each building an adapter.
        synchronized (AddressbookSyncService.class)
        {
            if (syncAdapter == null)
            {
                syncAdapter = new AddressbookSyncAdapter(getApplicationContext(), true);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return syncAdapter.getSyncAdapterBinder();
    }
}
