/*
 * Answers account lookups by reading the account's "USER" user data from the system
 * AccountManager. It pairs that value with an AccountProvider that holds this adapter, the account
 * and the manager. Creating accounts and updating credentials are refused with
 * UnsupportedOperationException.
 */
package com.taltevel.android.core.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.taltevel.smoothsetup.services.AccountService;
import com.taltevel.smoothsetup.model.BasicAccount;

class LegacyAccountServiceAdapter extends AccountService.Stub
{

    /**
     * Kept so the factory that built this adapter stays reachable from it.
     */
    final LegacyAccountServiceFactory factory;
    final Context context;


    LegacyAccountServiceAdapter(LegacyAccountServiceFactory factory, Context context)
    {
        this.factory = factory;
        this.context = context;
    }


    /**
     * synchronized lets only one getAccount call run on a given adapter at a time.
     */
    @Override
    public synchronized BasicAccount getAccount(Account account)
    {
        // The manager is fetched again on each call from the stored context rather than being
        // cached in a field.
        AccountManager accountManager = AccountManager.get(context);
        AccountProvider accountProvider = new AccountProvider(this, account, accountManager);

        return new BasicAccount(accountManager.getUserData(account, "USER"), accountProvider);
    }


    public void createAccount(Bundle accountData)
    {
        throw new UnsupportedOperationException("createAccount is currently not supported by LegacyAccountService");
    }


    public void updateCredentials(Bundle accountData)
    {
        throw new UnsupportedOperationException("createAccount is currently not supported by LegacyAccountService");
    }

}
