/*
 * Presents an account's stored user data through the d_2 provider interface. Its id joins the
 * account type and name. It has an empty name and no domains. Its services are three user data
 * entries, each pairing a service type with the key that holds that service's address.
 */
package com.taltevel.android.core.services;

import android.accounts.Account;
import android.accounts.AccountManager;

import d.b.a.b.d_2;

import api.model.account.services.AuthorityService;

import h.a.n.f.a.c_2;
import h.a.v.a_2;

import java.util.Iterator;
import java.util.Locale;

class AccountProvider implements d_2
{
    final LegacyAccountServiceAdapter service;
    final Account account;
    final AccountManager manager;


    AccountProvider(LegacyAccountServiceAdapter service, Account account, AccountManager manager)
    {
        this.service = service;
        this.account = account;
        this.manager = manager;
    }


    @Override
    public String c()
    {
        // Formats "type:name". For example, type "x" and name "a" give "x:a".
        return String.format(Locale.ENGLISH, "%s:%s", account.type, account.name);
    }


    @Override
    public String name()
    {
        // serializeProvider writes this as an empty "name", and t() below gives an empty "domains"
        // array.
        return "";
    }


    @Override
    public Iterator <AuthorityService> r()
    {
        // UserDataEntry.isPresent is false when its key (URL or HOST) is empty, so an entry's
        // presence depends on user data read at that moment.
        return new c_2<AuthorityService>(
                new h.a.n.f.d.ArrayIterable<>(new LegacyAccountService.UserDataEntry[] {

                        new LegacyAccountService.UserDataEntry(service.context, manager, account, "com.taltevel.authenticate", "URL"),
                        new LegacyAccountService.UserDataEntry(service.context, manager, account, "caldav", "HOST"),
                        new LegacyAccountService.UserDataEntry(service.context, manager, account, "carddav", "URL")
                })).iterator();
    }


    @Override
    public String[] t()
    {
        return new String[0];
    }


    @Override
    public a_2 u()
    {
        return a_2.m();
    }
}
