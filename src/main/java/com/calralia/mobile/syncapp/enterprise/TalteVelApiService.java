/*
 * Hands the delegating parent a factory that builds an API client for a given Android context.
 * Each call decrypts one credential string, splits it in two, reads the app's own package name and
 * version code, and nests these with the address from the string resources into a single client
 * object. The factory keeps no state between calls.
 */
package com.calralia.mobile.syncapp.enterprise;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taltevel.android.core.StringDecryptor;
import com.taltevel.smoothsetup.services.delegating.DelegatingTalteVelApiService;

import d.b.a.d_2;

import h.a.j.n.y;
import h.a.r.b.e_2;

import java.net.URI;

public final class TalteVelApiService extends DelegatingTalteVelApiService
{

    public TalteVelApiService()
    {
        super(
            context ->
            {
                // decrypt the API credentials
                StringDecryptor decryptor = new StringDecryptor();
                String marshalledCredentials = decryptor.decrypt("Z4lhpTi2T3MPZ18i037xSeQrQuO8pgHP25Ufg3fq+zdHZD5yW9IswzbIMASAkE6GQ6pIZzfOvdZ4BU4H4qcshR4QfuHfQOCaJN/AkSWkvR7vCd1RXL9hMQr9128HABQM7ia2GlM23vbfPkinDQFaOFzFy1EvtFQYbsPdm9JBug", "kWIuUyOnUFEIwF2H8XU53G29SDHW0wcfmFBr3Te+mx8Bl86eBO+Hcm6nqWaVudaCETzd7AGrWhiTp9Vty48gliIWE0NP+biZNDY3FNKdNXKOIVCUVfRa4TGT14k0lLIZ");
                // The split point is two thirds of the length, using integer division before
                // multiplying. For a 31-character string, 31 / 3 * 2 is 20, so the first argument
                // gets the last 11 characters and the second gets the first 20. Dividing first
                // keeps the index within the string for every length.
                e_2 credentials = new e_2(marshalledCredentials.substring(marshalledCredentials.length() / 3 * 2), marshalledCredentials.substring(0, marshalledCredentials.length() / 3 * 2));

                // get app version
                PackageInfo packageInfo;
                try
                {
                    // GET_META_DATA is requested, but further down only packageName and
                    // versionCode are read.
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // If the app cannot find its own package, the factory throws instead of
                    // returning a client. The lookup exception is not passed on as the cause.
                    throw new RuntimeException("Can't get own package info");
                }

                // create the API
                return new d_2(
                    new h.a.j.f.e.a_2(
                        new h.a.j.f.d.b_2(
                            new h.a.j.h.e_2(
                                new h.a.j.h.a.a.a_2(
                                    new h.a.j.h.a.a_2(),
                                    5000,
                                    5000)),
                            new h.a.j.f.d.a.a_2(5)),
                        // identify the app by package name and version
                        new y(packageInfo.packageName, String.valueOf(packageInfo.versionCode))),
                        // set the API credentials we just decrypted
                        new d.b.a.e_2(credentials),
                        // the API address, a setting
                        URI.create(context.getString(R.string.taltevel_api_uri)));
            });
    }

}
