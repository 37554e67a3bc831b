package org.dmfs.caldav.authenticator;

import android.os.IBinder;

import com.taltevel.smoothsetup.services.AccountService;

import h.a.n.d.c_2;

/**
 * Converts the IBinder from a service connection into the AccountService of this process via its Stub.
 */
class BinderToSmoothSetupConverter implements c_2<IBinder, AccountService>
{
    final PasswordQueryActivity activity;


    BinderToSmoothSetupConverter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public AccountService value(IBinder binder)
    {
        return AccountService.Stub.asInterface(binder);
    }
}
