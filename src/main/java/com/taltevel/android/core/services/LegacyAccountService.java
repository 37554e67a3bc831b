/*
 * Runs the account service for classic-setup accounts through LegacyAccountServiceFactory. It also
 * defines UserDataEntry, which reads one service's address from account user data when asked.
 */
package com.taltevel.android.core.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.taltevel.smoothsetup.services.delegating.DelegatingAccountService;

import api.model.account.services.AuthorityService;
import lib.common.utils.ordering.Sortable;

public class LegacyAccountService extends DelegatingAccountService
{
    public LegacyAccountService()
    {
        super(new LegacyAccountServiceFactory());
    }

    /**
     * An optional service that counts as present only while its user data key holds non-empty
     * text. value() builds a LegacyAccountConfig from the entry and does not check presence
     * itself.
     */
    final static class UserDataEntry implements Sortable<AuthorityService>
    {
        final Context context;
        final String serviceType;
        final Account account;
        final String dataKey;

        final AccountManager manager;


        UserDataEntry(Context context, AccountManager manager, Account account, String serviceType, String dataKey)
        {
            this.context = context;
            this.serviceType = serviceType;
            this.account = account;
            this.dataKey = dataKey;
            this.manager = manager;
        }


        @Override
        public boolean isPresent()
        {
            // Asks AccountManager on every call, so a change to the key shows up without building
            // a new entry.
            return !TextUtils.isEmpty(manager.getUserData(account, dataKey));
        }


        @Override
        public AuthorityService value()
        {
            return new LegacyAccountConfig(this);
        }
    }
}
