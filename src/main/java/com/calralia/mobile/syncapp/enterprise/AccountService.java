/*
 * Provides the account service by delegating to a factory around a resolving account service,
 * which keeps accounts in an AccountStore over the default store. Provider resolution goes through
 * a composite resolver that is given two resolvers in array order. The first is a conditional
 * resolver that pairs the isManualAccount predicate with a fixed inline provider. The second is
 * Maybe::m.
 */
package com.calralia.mobile.syncapp.enterprise;

import com.taltevel.smoothsetup.services.delegating.DelegatingAccountService;

import accounts.AccountStore;
import accounts.DefaultAccountStore;
import accounts.ResolvingAccountService;

import app.AccountServiceFactory;

import h.a.n.f.d.ArrayIterable;

import io.reactivex.rxjava3.core.Maybe;

import h.a.l.EmptyIterable;

import java.util.Iterator;

import links.Link;

import provider.Provider;
import provider.Service;

import resolvers.CompositeProviderResolver;
import resolvers.ConditionalProviderResolver;
import resolvers.ProviderResolver;

import time.Timestamp;

public final class AccountService extends DelegatingAccountService
{
    public AccountService()
    {
        super(new AccountServiceFactory(
                new ResolvingAccountService(
                    new CompositeProviderResolver(
                        new ArrayIterable<>(new ProviderResolver[] {
                            new ConditionalProviderResolver(AccountService::isManualAccount, new Provider()
                            {
                                @Override
                                public String id()
                                {
                                    // Fixed id, returned unchanged on every call.
                                    return "a98c978f1cc340aaaf47f96d8370e31b";
                                }

                                @Override
                                public String[] domains()
                                {
                                    // An empty array rather than null, so callers can iterate
                                    // without a null check; a new array is made on each call.
                                    return new String[0];
                                }

                                @Override
                                public Iterator<Service> services()
                                {
                                    // Services here and links below are both empty iterators taken
                                    // from the shared empty iterable.
                                    return EmptyIterable.<Service>instance().iterator();
                                }

                                @Override
                                public String name()
                                {
                                    return "";
                                }

                                @Override
                                public Iterator<Link> links()
                                {
                                    return EmptyIterable.<Link>instance().iterator();
                                }

                                @Override
                                public Timestamp lastModified()
                                {
                                    // Evaluated on each call, so two calls can return different
                                    // times.
                                    return Timestamp.now();
                                }
                            }),
                            Maybe::m
                        })
                    ),
                    new AccountStore(new DefaultAccountStore())
                )
            )
        );
    }

    /**
     * True only when the provider id begins with the exact, case-sensitive prefix
     * "com.taltevel.manual:"; id() must not return null, because startsWith is called on its
     * result.
     */
    private static boolean isManualAccount(Provider d)
    {
        return d.id().startsWith("com.taltevel.manual:");
    }
}
