/*
 * Defines column-key descriptors for pending operations and for authority sync settings. Each one
 * pairs a namespaced XML element name with the handler or serializer for its value.
 */
package org.dmfs.android.authorityservices.model;

import android.accounts.Account;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.BooleanType;
import app.client.xml.serializer.Serializer;
import app.xml.handlers.PropertyMapHandler;

import java.util.Map;

public class SyncSettings
{
    /**
     * Root element of a PendingOperations document. Its value maps descriptors to operation
     * values, and PropertyMapHandler reads and writes it.
     */
    public final static ColumnKeys<Map<ColumnKeys<?>, Object>> PENDING_OPERATIONS = ColumnKeys
            .of(AttributeName.of("http://vendor.example/ns/dav-entity-operations", "pending-operations"),
                    PropertyMapHandler.INSTANCE);

    /**
     * Boolean setting, read and written through BooleanType.
     */
    public final static ColumnKeys<Boolean> SYNCHRONIZATION = ColumnKeys
            .of(AttributeName.of("http://vendor.example/ns/android-authority-services", "synchronization"), BooleanType.INSTANCE);

    public final static ColumnKeys<Boolean> VISIBILITY = ColumnKeys
            .of(AttributeName.of("http://vendor.example/ns/android-authority-services", "visibility"), BooleanType.INSTANCE);

    /**
     * No serializer is given for this key; the cast fixes its value type to Account.
     */
    public final static ColumnKeys<Account> ACCOUNT = ColumnKeys
            .of(AttributeName.of("http://vendor.example/ns/android-authority-services", "account"), (Serializer<Account>) null);

}
