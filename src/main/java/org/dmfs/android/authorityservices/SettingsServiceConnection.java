/*
 * Connection that hands a bound EntityBinder to DavEntitySettingsActivity and registers the
 * activity as its listener. It clears both again when the service disconnects.
 */
package org.dmfs.android.authorityservices;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A {@link ServiceConnection} for EntityBinder
 */
class SettingsServiceConnection implements ServiceConnection
{
    final DavEntitySettingsActivity activity;


    SettingsServiceConnection(DavEntitySettingsActivity activity)
    {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // The cast requires the bound service to return an EntityBinder. The listener is set
        // before bound becomes true.
        activity.entityBinder = (EntityBinder) service;
        activity.entityBinder.setListener(activity);
        activity.bound = true;
    }


    public void onServiceDisconnected(ComponentName className)
    {
        activity.bound = false;
        activity.entityBinder = null;
    }
};
