package com.taltevel.android.core;

import android.os.IBinder;

import com.taltevel.smoothsetup.remote.AccountService;

class AccountServiceConnection implements h.a.a.b.b.b_2<AccountService>
{
    final PasswordQueryActivity activity;


    AccountServiceConnection(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public AccountService a(IBinder binder)
    {
        return AccountService.Stub.asInterface(binder);
    }

}
