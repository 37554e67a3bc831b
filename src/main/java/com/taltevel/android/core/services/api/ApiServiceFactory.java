/*
 * Assembles an API client from a fresh object graph on each api() call, built from the app's own
 * package name and version code, a client made by the injected factory and a URI from string
 * resources. Nothing is cached between calls.
 */
package com.taltevel.android.core.services.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taltevel.smoothsetup.services.delegating.DelegatingTalteVelApiService;

import d.b.a.d_2;
import d.b.a.f_2;

import h.a.j.f.d.b_2;
import h.a.j.h.e_2;
import h.a.j.n.y;
import h.a.n.d.c_2;
import h.a.r.b.k;

import com.calralia.mobile.syncapp.enterprise.R;

import java.net.URI;

public final class ApiServiceFactory implements DelegatingTalteVelApiService.ApiFactory
{

    /**
     * Called once per api() call with that call's context; its result becomes the client argument.
     */
    private final c_2<Context, k> clientFactory;


    public ApiServiceFactory(c_2<Context, k> clientFactory)
    {
        this.clientFactory = clientFactory;
    }


    @Override
    public f_2 api(Context context)
    {
        PackageInfo packageInfo;
        try
        {
            // Looks up this app's own package, so a NameNotFoundException here is not expected in
            // normal use.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The failure becomes unchecked, so api() declares no checked exception.
            throw new RuntimeException("Can't get own package info");
        }

        return new d_2(
                new h.a.j.f.e.a_2(new b_2(
                        new e_2(new h.a.j.h.a.a.a_2(new h.a.j.h.a.a_2(), 5000, 5000)),
                        new h.a.j.f.d.a.a_2(5)),
                        new y(packageInfo.packageName, String.valueOf(packageInfo.versionCode))),
                new d.b.a.e_2(clientFactory.value(context)),
                URI.create(context.getString(R.string.taltevel_api_uri)));
    }
}
