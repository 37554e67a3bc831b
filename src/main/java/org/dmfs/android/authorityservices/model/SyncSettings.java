package org.dmfs.android.authorityservices.model;

import android.accounts.Account;

import h.a.A.b_2;
import h.a.A.c_2;

import java.util.Map;

import org.dmfs.android.authorityservices.utils.BooleanBuilder;

/**
 * Property descriptors, each built from a namespace and a local name. PENDING_OPERATIONS is the
 * root descriptor that PendingOperations reads and writes.
 */
public class SyncSettings
{
    public final static b_2<Map<b_2<?>, Object>> PENDING_OPERATIONS = b_2
            .a(c_2.a("http://vendor.example/ns/dav-entity-operations", "pending-operations"),
                    h.a.A.a.b_2.a);

    public final static b_2<Boolean> SYNCHRONIZATION = b_2
            .a(c_2.a("http://vendor.example/ns/android-authority-services", "synchronization"), BooleanBuilder.INSTANCE);

    public final static b_2<Boolean> VISIBILITY = b_2
            .a(c_2.a("http://vendor.example/ns/android-authority-services", "visibility"), BooleanBuilder.INSTANCE);

    public final static b_2<Account> ACCOUNT = b_2
            .a(c_2.a("http://vendor.example/ns/android-authority-services", "account"), (h.a.A.a.c_2) null);

}
