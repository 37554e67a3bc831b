package org.dmfs.caldav.authenticator;

import android.os.IBinder;

import com.taltevel.smoothsetup.services.SetupService;

import h.a.n.d.c_2;

/**
 * Converts the IBinder from a service connection into a SetupService proxy via the generated Stub.
 */
class BinderToSmoothSetupConverter implements c_2<IBinder, SetupService>
{
    final PasswordQueryActivity activity;


    BinderToSmoothSetupConverter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public SetupService value(IBinder binder)
    {
        return SetupService.Stub.asInterface(binder);
    }
}
