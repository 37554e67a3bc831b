/*
 * Hands out a new LegacyAccountServiceAdapter on each call, bound to the given context and to this
 * factory.
 */
package com.taltevel.android.core.services;

import android.content.Context;

import com.taltevel.smoothsetup.services.AccountService;
import com.taltevel.smoothsetup.services.delegating.DelegatingAccountService;

class LegacyAccountServiceFactory implements DelegatingAccountService.AccountServiceFactory
{

    @Override
    public AccountService accountService(Context context)
    {
        return new LegacyAccountServiceAdapter(this, context);
    }

}
