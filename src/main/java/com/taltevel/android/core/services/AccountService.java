/*
 * Exposes the account service built on ApiPinger. It maps service types to content provider
 * authorities for the read-only sync settings. It wraps providers so that a failing last-modified
 * lookup returns a_2(0L) instead of throwing.
 */
package com.taltevel.android.core.services;

import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.taltevel.smoothsetup.services.delegating.DelegatingAccountService;

import d.b.a.b.d_2;
import api.model.account.services.AuthorityService;
import app.model.errors.ModelException;

import h.a.n.i.d.c_2;

import lib.common.utils.ordering.Sortable;

import java.util.Iterator;

public final class AccountService extends DelegatingAccountService
{

    /**
     * Grace period after the last successful ping. getAccount throws only once lastPing plus this
     * value lies before a_2.m().
     */
    final static h.a.v.b_2 gracePeriod = new h.a.v.b_2(1, 8);

    public AccountService()
    {
        super(new ApiPinger());
    }

    static Sortable<String> sourceFor(String serviceType)
    {
        return sourceForServiceType(serviceType);
    }

    private static Sortable<String> sourceForServiceType(String serviceType)
    {
        // Only caldav and carddav map to an authority (calendar and contacts). Every other type,
        // com.taltevel.authenticate included, gives absent, so applySyncSettings skips it. A null
        // serviceType throws NullPointerException in the string switch.
        switch (serviceType)
        {
            case "caldav":
                return new c_2<>(CalendarContract.AUTHORITY);
            case "carddav":
                return new c_2<>(ContactsContract.AUTHORITY);
            default:
                return h.a.n.i.d.a_2.absent();
        }
    }

    final static class ProviderDelegate implements d_2
    {

        private final d_2 delegate;


        public ProviderDelegate(d_2 delegate)
        {this.delegate = delegate;}


        @Override
        public String c()
        {
            return delegate.c();
        }


        @Override
        public String name()
        {
            return delegate.name();
        }


        @Override
        public Iterator <AuthorityService> r() throws ModelException
        {
            return delegate.r();
        }


        @Override
        public String[] t()
        {
            return delegate.t();
        }


        @Override
        public h.a.v.a_2 u()
        {
            try
            {
                return delegate.u();
            }
            catch (Exception e)
            {
                // Any exception from the delegate, not only ModelException, becomes a_2(0L).
                // Because of this, the comparison in getAccount never fails on the stored
                // provider's side.
                return new h.a.v.a_2(0L);
            }

        }
    }

}
