/*
 * Converts the IBinder received on binding into an AccountService proxy through Stub.asInterface.
 * authenticate uses it to reach the account service.
 */
package com.taltevel.android.core;

import android.os.IBinder;

import com.taltevel.smoothsetup.services.AccountService;

class AccountServiceConnection implements h.a.n.d.c_2<IBinder, AccountService>
{
    final PasswordQueryActivity activity;


    AccountServiceConnection(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public AccountService value(IBinder binder)
    {
        return AccountService.Stub.asInterface(binder);
    }

}
