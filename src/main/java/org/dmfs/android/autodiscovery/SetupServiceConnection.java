/*
 * Relays bind and unbind events of DiscoveryService to SetupActivity by setting its service
 * reference and bound flag.
 */
package org.dmfs.android.autodiscovery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SetupServiceConnection implements ServiceConnection
{
    final SetupActivity activity;


    SetupServiceConnection(SetupActivity setupActivity)
    {
        this.activity = setupActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast relies on DiscoveryService.onBind returning a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        activity.discoveryService = binder.getService();
        // The service is assigned before the flag is raised, so code that checks serviceBound
        // finds it set.
        activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Clears the reference on an unexpected disconnect; discovery calls need a rebind after
        // this.
        activity.discoveryService = null;
        activity.serviceBound = false;
    }
};
