/*
 * Serves the setup service calls. getAccount reads a provider stored as JSON in account user data.
 * It refreshes that provider through ApiPinger when a ping is due and fails only after the grace
 * period. createAccount adds the account with credentials, provider JSON, sync defaults and
 * periodic syncs. updateCredentials replaces only the password and token. Accounts without
 * provider data are handed to the legacy service. Both create and update finish with
 * applySyncSettings, which sets calendar or contacts authorities read-only as the settings bundle
 * asks.
 */
package com.taltevel.android.core.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.taltevel.android.core.AppResourceIds;
import com.taltevel.android.core.StringResourceIds;
import com.taltevel.smoothsetup.model.BasicAccount;

import d.b.a.b.d_2;

import app.model.errors.ModelException;

import h.a.j.f.a.q;
import h.a.n.f.c.e_2;
import h.a.n.l.a.b_2;

import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.utils.SetAuthorityReadOnly;
import org.json.JSONException;
import org.json.JSONObject;

class AccountSetupHandler extends com.taltevel.smoothsetup.services.AccountService.Stub
{

    final ApiPinger apiPinger;
    final Context context;


    AccountSetupHandler(ApiPinger apiPinger, Context context)
    {
        this.apiPinger = apiPinger;
        this.context = context;
    }


    /**
     * Each key of settings names a nested Bundle. Its service-type picks an authority through
     * AccountService.sourceFor, and only a present authority gets SetAuthorityReadOnly.
     * Boolean.valueOf parses the readonly text, so any text other than "true" (ignoring case)
     * gives false. settings must not be null, because keySet is called on it.
     */
    private void applySyncSettings(Account account, Bundle settings)
    {

        new b_2<>(new e_2<>(settings::getBundle, settings.keySet()))
                .process(entry -> new b_2<>(new h.a.n.f.a.c_2<>(new h.a.l.f_2<>(AccountService.sourceFor(entry.getString("service-type")))))
                        .process(authority -> new SetAuthorityReadOnly(account, authority)
                                .process(context, Boolean.valueOf((String) new h.a.n.m.b.a_2(new h.a.n.i.d.b_2(entry.getString("readonly")), "false").value()))));
    }


    @Override
    public synchronized BasicAccount getAccount(Account account) throws RemoteException
    {
        AccountManager manager = AccountManager.get(context);
        if (manager.getUserData(account, "provider") == null)
        {
            // accounts of the classic setup have no provider data: served from their user data, as LegacyAccountService does
            return new LegacyAccountServiceFactory().accountService(context).getAccount(account);
        }
        // Read before any ping, so the grace check below uses the time of the last successful ping
        // and not one written during this call.
        h.a.v.a_2 lastPing = apiPinger.readLastPing(manager, account);

        d_2 provider = null;
        try
        {
            // ProviderDelegate makes provider.u() return a_2(0L) instead of throwing when it is
            // compared below.
            provider = new AccountService.ProviderDelegate(
                    new d.b.a.b.a.i(new JSONObject(manager.getUserData(account, "provider"))));

            // When provider_id is missing, it is filled from provider.c(), so later reads find it
            // set.
            if (manager.getUserData(account, "provider_id") == null)
            {
                // migrate
                manager.setUserData(account, "provider_id", provider.c());
            }
        }
        catch (JSONException | ModelException e)
        {
            // Malformed JSON or a provider model error reaches the binder caller as a
            // RemoteException, without the cause attached.
            throw new RemoteException("Can't read provider data.");
        }

        try
        {
            // fetch provider data if it's too old
            if (apiPinger.shouldPingApi(manager, account))
            {
                d_2 refreshedProvider = apiPinger.pingApi(context, account, provider);
                // The refreshed provider replaces the stored JSON only when a() holds for its u()
                // against the stored provider's u(). Otherwise only the ping time is updated.
                if (refreshedProvider.u().a(provider.u()))
                {
                    manager.setUserData(account, "provider", apiPinger.serializeProvider(refreshedProvider));
                    provider = refreshedProvider;
                }
                // Written only after every step above succeeds, so a failed ping keeps the old
                // time and shouldPingApi keeps reporting a ping as due.
                apiPinger.writeLastPing(manager, account);
            }
        }
        catch (Exception e)
        {
            /*
             * If the ping failed, fail only once the grace period since the last successful ping is over.
             */
            if (h.a.v.a_2.m().a(lastPing.a(AccountService.gracePeriod)))
            {
                // Any failure is absorbed while the grace period lasts, including a c_2 from
                // expired sponsoring, and the stored provider is then returned.
                throw new RemoteException("No successful ping within grace period.");
            }
        }

        // The stored provider is returned when no ping was due, when the refresh did not replace
        // it, or when the ping failed within the grace period.
        return new BasicAccount(account.name, provider);

    }


    /**
     * Changes only the credentials and sync settings; provider data and sync schedules stay as they
     * are.
     */
    @Override
    public void updateCredentials(Bundle extras)
    {
        // extras must hold an "account" of the setup model type and a "credentials" q. The Android
        // account is rebuilt from accountId and the app's account type string.
        com.taltevel.smoothsetup.model.Account setupAccount = (com.taltevel.smoothsetup.model.Account) extras.get("account");
        Account account = new Account(setupAccount.accountId(), context.getString(StringResourceIds.account_type));

        q credentials = (q) extras.get("credentials");

        // set credentials
        AccountManager manager = AccountManager.get(context);

        // Password and token both come from credentials.r() and f() as strings. The token goes
        // under "password:", the type that createAccount records as authtoken_type.
        manager.setPassword(account, new UserCredentialsSecret(context, credentials.r().toString(), credentials.f().toString(), null).toString());
        manager.setAuthToken(account, "password:", new UserCredentialsAuthToken(context, credentials.r().toString(), credentials.f().toString(), null).toString());

        applySyncSettings(account, extras.getBundle("settings"));
    }


    @Override
    public void createAccount(Bundle extras)
    {

        com.taltevel.smoothsetup.model.Account setupAccount = (com.taltevel.smoothsetup.model.Account) extras.get("account");
        Account account = new Account(setupAccount.accountId(), context.getString(StringResourceIds.account_type));

        q credentials = (q) extras.get("credentials");

        // create account
        AccountManager manager = AccountManager.get(context);

        // Provider JSON and id go into the initial user data, so they exist as soon as the account
        // is added. A serialization failure is only printed, and the account is still created
        // without them.
        Bundle userData = new Bundle();
        try
        {
            userData.putString("provider", apiPinger.serializeProvider(setupAccount.provider()));
            userData.putString("provider_id", setupAccount.provider().c());
        }
        catch (JSONException | ModelException e)
        {
            e.printStackTrace();
        }
        manager.addAccountExplicitly(account,
                new UserCredentialsSecret(context, credentials.r().toString(), credentials.f().toString(), null).toString(), userData);

        // write credential.
        manager.setUserData(account, "authtoken_type", "password:");

        manager.setAuthToken(account, "password:", new UserCredentialsAuthToken(context, credentials.r().toString(), credentials.f().toString(), null).toString());

        // Sync and connection defaults, all stored as strings. The interval and timeout come from
        // string resources, and the other values are fixed.
        manager.setUserData(account, "SYNCINTERVAL", context.getString(StringResourceIds.default_sync_interval));
        manager.setUserData(account, "sync_im", "true");
        manager.setUserData(account, "sync_relations", "true");
        manager.setUserData(account, "socket_timeout", context.getString(StringResourceIds.default_socket_timeout));
        manager.setUserData(account, "sync_phonetic_names", "true");
        manager.setUserData(account, "no_hostname_verification", "false");
        manager.setUserData(account, "PREEMPTIVEAUTH", "false");
        manager.setUserData(account, "PERIODICSYNC", "true");
        try
        {
            // Written again after the account exists, with the same print-and-continue handling on
            // failure.
            manager.setUserData(account, "provider", apiPinger.serializeProvider(setupAccount.provider()));
            manager.setUserData(account, "provider_id", setupAccount.provider().c());
        }
        catch (JSONException | ModelException e)
        {
            e.printStackTrace();
        }

        // Sets the contacts authority to not syncable (0) for this account before the loop below
        // requests syncs.
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);

        // Integer.parseInt needs default_sync_interval to be a plain integer. Otherwise
        // NumberFormatException stops setup after the account has already been added.
        app.sync.SyncScheduler.schedulePeriodicSync(account, Integer.parseInt(context.getString(StringResourceIds.default_sync_interval)), Bundle.EMPTY);

        // A second periodic sync, for the calendar authority only. It is marked by the sync_window
        // extra "long_term" and uses the long-term interval.
        Bundle longTermWindowExtras = new Bundle();
        longTermWindowExtras.putString("sync_window", "long_term");
        app.sync.SyncScheduler.schedulePeriodicSyncFor(account, Integer.parseInt(context.getString(StringResourceIds.long_term_default_sync_interval)),  longTermWindowExtras, CalendarContract.AUTHORITY);

        manager.setUserData(account, "long_term_sync", "true");
        manager.setUserData(account, "long_term_sync_interval", context.getString(StringResourceIds.long_term_default_sync_interval));
        manager.setUserData(account, "sync_everything_long_term", context.getResources().getBoolean(AppResourceIds.sync_everything_long_term) ? "true" : "false");


        // getSyncAuthorities with false, false returns every authority of a sync adapter for this
        // account type. Each one gets automatic sync and an immediate expedited, forced request
        // with org.dmfs.SYNC_COLLECTIONS set.
        for (String authority : apiPinger.getSyncAuthorities(account, false, false))
        {
            ContentResolver.setSyncAutomatically(account, authority, true);
            Bundle extras2 = new Bundle();
            extras2.putBoolean("org.dmfs.SYNC_COLLECTIONS", true);
            extras2.putBoolean("expedited", true);
            extras2.putBoolean("force", true);
            ContentResolver.requestSync(account, authority, extras2);
        }

        // Read-only flags are applied last, after every authority has been set up.
        applySyncSettings(account, extras.getBundle("settings"));
    }
}
