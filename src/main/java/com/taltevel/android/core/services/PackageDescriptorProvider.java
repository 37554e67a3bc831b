/*
 * Appends a product token for this app to a StringBuilder, and VerificationService passes it into
 * its request chain. The token holds the package name and versionCode, with a comment of the
 * quoted app label and versionName.
 */
package com.taltevel.android.core.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import h.a.n.m.SingleValue;

public final class PackageDescriptorProvider implements h.a.j.n.m
{
    private final SingleValue<h.a.j.n.m> descriptor;


    public PackageDescriptorProvider(Context context)
    {
        descriptor = new h.a.n.m.d.LazyValue<>(() -> {
            String ownPackageName = context.getPackageName();

            try
            {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(ownPackageName, PackageManager.GET_META_DATA);

                // For example, label App and versionName 1.2 give the comment text "App", 1.2.
                return new h.a.j.n.CommentedProductToken(ownPackageName, String.valueOf(packageInfo.versionCode), String.format("\"%s\", %s", pm.getApplicationLabel(packageInfo.applicationInfo), packageInfo.versionName));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A missing own package surfaces as a RuntimeException, without the
                // NameNotFoundException attached.
                throw new RuntimeException("Own Packagename not found?! o_O");
            }
        });
    }


    @Override
    public void a(StringBuilder builder)
    {
        descriptor.value().a(builder);
    }
}
