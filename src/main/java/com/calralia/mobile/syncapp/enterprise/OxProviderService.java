/*
 * Supplies providers by delegating to a composite of two provider services: one tied to the app's
 * account_type string resource, and the built-in one.
 */
package com.calralia.mobile.syncapp.enterprise;

import com.taltevel.smoothsetup.services.delegating.DelegatingProviderService;

import providerservices.AccountTypeProviderService;
import providerservices.BuiltInProviderService;
import providerservices.CompositeProviderService;

public final class OxProviderService extends DelegatingProviderService
{
    public OxProviderService()
    {
        super(new CompositeProviderService(
            new AccountTypeProviderService(R.string.account_type),
            new BuiltInProviderService()
        ));
    }

}
