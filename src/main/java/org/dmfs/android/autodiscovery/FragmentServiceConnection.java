/*
 * Relays bind and unbind events of DiscoveryService to AccountSetupFragment by setting its service
 * reference and bound flag.
 */
package org.dmfs.android.autodiscovery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class FragmentServiceConnection implements ServiceConnection
{
    final AccountSetupFragment fragment;

    FragmentServiceConnection(AccountSetupFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast relies on the binder being a ServiceBinder, which DiscoveryService.onBind
        // returns through DiscoveryBinder.
        ServiceBinder binder = (ServiceBinder) service;
        fragment.discoveryService = binder.getService();
        // The service is stored before the flag is set, since the fragment reads discoveryService
        // only after checking serviceBound.
        fragment.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // After this, the fragment stops examining typed text until the service reconnects.
        fragment.discoveryService = null;
        fragment.serviceBound = false;
    }
};
