package org.dmfs.caldav.authenticator;

import android.os.IBinder;

import com.taltevel.smoothsetup.services.SetupService;

import lib.common.android.service.binder.BinderConverter;

/**
 * Converts the IBinder from a service connection into a SetupService proxy via the generated Stub.
 */
class BinderToSmoothSetupConverter implements BinderConverter<SetupService>
{
    final PasswordQueryActivity activity;


    BinderToSmoothSetupConverter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public SetupService convert(IBinder binder)
    {
        return SetupService.Stub.asInterface(binder);
    }
}
