/*
 * Handles the periodic ping against the app's bound API service and the storage the ping needs. It
 * decides when a ping is due from a time kept under the "last-api-ping" user data key, which
 * readLastPing, shouldPingApi and writeLastPing share. It performs the ping and turns providers
 * into the JSON that AccountSetupHandler stores. It also creates AccountSetupHandler instances and
 * lists the sync authorities for an account's type.
 */
package com.taltevel.android.core.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.text.TextUtils;
import android.util.Log;

import com.taltevel.smoothsetup.services.delegating.DelegatingAccountService;

import d.b.a.b.d_2;
import d.b.a.c.b_2;
import d.b.a.f_2;

import api.model.account.services.AuthorityService;
import app.base.binding.service.errors.ServiceException;
import app.base.binding.service.impl.ServiceBinder;
import app.model.errors.ModelException;
import h.a.j.e.c_2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPinger implements DelegatingAccountService.AccountServiceFactory
{

    /**
     * Binds only to this package's own service for com.taltevel.action.BIND_API. Throws c_2 when
     * a() of the result plus b_2(1, 366, 0) lies before now; otherwise returns the provider from
     * the result.
     */
    d_2 pingApi(Context context, Account account, d_2 provider) throws ServiceException, c_2, ModelException, InterruptedException, TimeoutException
    {
        Log.v("AccountService", "api ping required");
        f_2 api = new ServiceBinder<>(context, new Intent("com.taltevel.action.BIND_API").setPackage(context.getPackageName()), binder -> (f_2) binder).service(10000L);
        // The request carries the current provider, this package name and the account name.
        d.b.a.b.c_2 sponsoringResult = api.a(new b_2(new d.b.a.b.a.d_2(provider, context.getPackageName(), account.name)));
        if (sponsoringResult.a().a(new h.a.v.b_2(1, 366, 0)).b(h.a.v.a_2.m()))
        {
            // sponsoring has expired
            throw new c_2("sponsoring and sponsoring grace period expired");
        }
        else
        {
            Log.v("AccountService", "api ping succeeded");
        }

        // The returned provider is not compared here. getAccount decides whether it replaces the
        // stored one.
        return sponsoringResult.d();
    }

    final h.a.v.a_2 readLastPing(AccountManager manager, Account account)
    {
        String lastPingString = manager.getUserData(account, "last-api-ping");

        h.a.v.a_2 lastPing;

        // Missing or empty text gives a_2(0L) without parsing. Any other text is parsed by a_2.a,
        // the counterpart of the toString() form that writeLastPing stores.
        if (TextUtils.isEmpty(lastPingString))
            lastPing = new h.a.v.a_2(0L);
        else
            lastPing = h.a.v.a_2.a(lastPingString);
        return lastPing;
    }

    /**
     * Builds the JSON that getAccount later reads back through d.b.a.b.a.i. It holds id, name,
     * domains and last-modified, plus one object per service with its type, name, ASCII URI and,
     * when a trust store is set, its certificates.
     */
    public String serializeProvider(d_2 provider) throws ModelException, JSONException
    {
        JSONObject providerData = new JSONObject();

        providerData.put("id", provider.c());
        providerData.put("name", provider.name());

        JSONArray domains = new JSONArray();
        for (String domain : provider.t())
        {
            domains.put(domain);
        }
        providerData.put("domains", domains);

        providerData.put("last-modified", formatTimestamp(provider.u()));
        JSONArray services = new JSONArray();

        // ModelException from r() reaches the caller. createAccount prints it, and getAccount
        // treats it as a ping failure.
        for (Iterator <AuthorityService> serviceEnum = provider.r(); serviceEnum.hasNext(); )
        {
            AuthorityService service = serviceEnum.next();
            JSONObject serviceData = new JSONObject();
            serviceData.put("service-type", service.authority());
            serviceData.put("name", service.name());
            serviceData.put("uri", service.getServiceUri().toASCIIString());
            KeyStore trustStore = service.getTrustStore();
            if (trustStore != null)
            {
                List <String> certificateData = new ArrayList<>();
                try
                {
                    // Each alias becomes one PEM string with its Base64 on a single line. Any
                    // encoding or key store error aborts the whole serialization with a
                    // RuntimeException.
                    for (String alias : Collections.list(trustStore.aliases()))
                    {
                        Certificate certificate = trustStore.getCertificate(alias);
                        byte[] encoded = certificate.getEncoded();
                        certificateData.add("-----BEGIN CERTIFICATE-----\n"
                                + android.util.Base64.encodeToString(encoded, android.util.Base64.NO_WRAP) + "\n" + "-----END CERTIFICATE-----");
                    }
                }
                catch (CertificateEncodingException | KeyStoreException e)
                {
                    throw new RuntimeException("can't get certificate", e);
                }

                serviceData.put("com-taltevel-certificates", new JSONArray(certificateData));
            }
            services.put(serviceData);
        }

        providerData.put("services", services);

        return providerData.toString();
    }

    private String formatTimestamp(h.a.v.a_2 ts)
    {
        // f() counts from zero, hence the + 1, so month index 0 prints as 01. Every field is
        // zero-padded, and the text ends in Z.
        return String.format(Locale.ENGLISH, "%04d-%02d-%02dT%02d:%02d:%02dZ", ts.j(), ts.f() + 1, ts.b(), ts.c(), ts.e(), ts.g());
    }

    final void writeLastPing(AccountManager manager, Account account)
    {
        // Stores the toString() of a_2.m(), the text that readLastPing parses.
        manager.setUserData(account, "last-api-ping", h.a.v.a_2.m().toString());
    }

    final boolean shouldPingApi(AccountManager manager, Account account)
    {
        h.a.v.a_2 now = h.a.v.a_2.m();
        h.a.v.a_2 lastPing = readLastPing(manager, account);

        boolean shouldPingApi;
        // Due once lastPing plus b_2(1, 31, 0) lies before now. Otherwise, with lastPing before
        // day 1 of the current month, the draw fires with chance 1 / ((26 - day) * 16): 1/256 on
        // day 10 and 1/16 on day 25. From day 26 on the product is zero or negative, so it always
        // fires.
        if (lastPing.a(new h.a.v.b_2(1, 31, 0)).b(now))
        {
            // last ping is more than about one month ago, ping
            shouldPingApi = true;
        }
        else if (new h.a.v.a_2(h.a.v.a_2.b, now.j(), now.f(), 1, 0, 0, 0).a(lastPing)
                && Math.random() * (26 - now.b()) * 16 < 1)
        {
            // last ping was before the start of this month: ping at random,
            // more likely later in the month and always from the 26th on
            shouldPingApi = true;
        }
        else
        {
            shouldPingApi = false;
        }
        return shouldPingApi;
    }

    @Override
    public com.taltevel.smoothsetup.services.AccountService accountService(Context context)
    {
        // Each call returns a new handler that shares this ApiPinger.
        return new AccountSetupHandler(this, context);
    }

    /**
     * Collects the authorities of sync adapters registered for the account's type, each only once
     * even when several adapters share it. The flags narrow the result to user-visible adapters or
     * to authorities with automatic sync turned on.
     */
    public List <String> getSyncAuthorities(Account account, boolean onlyEnabled, boolean onlyUserVisible)
    {
        List <String> tableUris = new ArrayList<>();

        for (SyncAdapterType adapterType : ContentResolver.getSyncAdapterTypes())
        {
            String authority = adapterType.authority;
            if (account.type.equals(adapterType.accountType) &&
                    (!onlyUserVisible || adapterType.isUserVisible()) &&
                    !tableUris.contains(authority) &&
                    (!onlyEnabled || ContentResolver.getSyncAutomatically(account, authority)))
            {
                tableUris.add(authority);
            }
        }
        return tableUris;
    }
}
