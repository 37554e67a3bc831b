/*
 * Bound service that hands out the binder of an AddressBookAuthenticator created in onCreate.
 * Android runs onCreate before onBind, so authenticator is set when onBind reads it.
 */
package org.dmfs.android.provider.addressbooks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


public class AddressbookAuthenticationService extends Service
{

    private AddressBookAuthenticator authenticator;


    @Override
    public IBinder onBind(Intent intent)
    {
        return authenticator.getIBinder();
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        authenticator = new AddressBookAuthenticator(this);
    }
}
