/*
 * Collects ContentProviderOperations that create, update or delete one contact group row for an
 * account, plus pending membership rows in a separate batch. The editor addresses its row by group
 * id, by the index of its own insert in the batch (backRef), or by source id, and each write uses
 * the first of these that is set. While a new group's id is unknown, added members wait in a set
 * until commitMembers can take the id from the batch result. Every group and data URI carries the
 * account name, account type and the sync-adapter flag. setProvider must be called before any
 * membership method, since those build their URIs from the provider.
 */
package contacts.groups;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import app.sync.log.Log2;
import org.dmfs.contacts.providers.AuthorityUris;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * An Editor to ease updating/creating a group.
 *
 */
public class ContactGroupEditor {
    private final String accountName;
    private final String accountType;
    private final Uri contentUri;
    /**
     * -1 means the row id is not known yet.
     */
    private long groupId = -1;
    /**
     * Index in batch of this editor's insert, or -1 when none was added; later operations use it
     * to refer to the new row's id.
     */
    private int backRef = -1;
    private String sourceId;
    private String groupType;
    private final BatchOperations batch;
    private final BatchOperations membershipBatch;
    /**
     * UIDs added while the group id is unknown; as a set, a UID added twice is queued once.
     */
    private Set<String> pendingContacts;
    private AuthorityUris provider;


    public ContactGroupEditor(String accountName, String accountType, long groupId, BatchOperations batch, BatchOperations membershipBatch) {
        this(accountName, accountType, groupId, null, batch, membershipBatch);
    }


    public ContactGroupEditor(String accountName, String accountType, BatchOperations batch, BatchOperations membershipBatch) {
        this(accountName, accountType, -1, null, batch, membershipBatch);
    }

    public ContactGroupEditor(String accountName, String accountType, long groupId, String sourceId, BatchOperations batch, BatchOperations membershipBatch) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.batch = batch;
        this.membershipBatch = membershipBatch;
        this.groupId = groupId;
        this.sourceId = sourceId;
        // The sync-adapter parameter tells the contacts provider the change comes from a sync
        // adapter, so it does not flag the row dirty for upload.
        contentUri = Groups.CONTENT_URI.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, this.accountName)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, this.accountType)
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    public ContactGroupEditor(String accountName, String accountType, String sourceId, BatchOperations batch, BatchOperations membershipBatch) {
        this(accountName, accountType, -1, sourceId, batch, membershipBatch);
    }


    /**
     * Data row URI with the same account and sync-adapter parameters, used to delete one
     * membership data row.
     */
    private final Uri dataUri(long rowid) {
        return Data.CONTENT_URI.buildUpon().
                appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName).
                appendQueryParameter(RawContacts.ACCOUNT_TYPE, accountType).
                appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").
                appendEncodedPath(String.valueOf(rowid)).build();
    }

    /**
     * Delete the group associated with this editor.
     */

    public void delete() throws IOException {
        Log2.debug("org.dmfs.contacts.GroupEditor", "" + groupId);
        Builder builder = null;
        // Prefers the known row id; a group inserted earlier in the same batch is reached through
        // its back reference instead.
        if (groupId != -1) {
            // use the group id
            builder = ContentProviderOperation.newDelete(
                    ContactsContract.Groups.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(groupId))
                            .appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
                            .appendQueryParameter(RawContacts.ACCOUNT_TYPE, accountType)
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                    .withYieldAllowed(true);
        } else {
            // use the back reference
            if (backRef == -1) {
                throw new IOException("No group to delete set!");
            }
            builder = ContentProviderOperation.newDelete(contentUri).withYieldAllowed(true);
            // "-1" is a placeholder: withSelectionBackReference(0, backRef) replaces selection
            // argument 0 with the id returned by the operation at index backRef when the batch is
            // applied.
            builder.withSelection(Groups._ID + "=?", new String[] { "-1" });

            builder.withSelectionBackReference(0, backRef);
        }
        // Clears the id so later calls on this editor no longer address the deleted row by id.
        groupId = -1;
        batch.add(builder.build());
    }

    /**
     * Remove a contact from the group.
     */
    public void removeMembership(long id, String uid, Long groupId) {
        // A negative id means there is no data row, so only the pending entry is removed.
        if (id >= 0) {
            Builder builder = ContentProviderOperation.newDelete(dataUri(id));
            batch.add(builder.build());
        }
        // also remove the membership from the pending list
        Builder builder = ContentProviderOperation.newDelete(provider.getUri("pending_memberships"));
        // Long.toString unboxes groupId, so a null group id throws NullPointerException.
        builder.withSelection("group_id=? and contact_uid=? and account_name=? and account_type=?", new String[] { Long.toString(groupId), uid, accountName, accountType });
        membershipBatch.add(builder.build());
    }

    /**
     * Add if requested all pending members to the membership batch.
     */
    public void commitMembers(BatchOperations operations) {
        if (pendingContacts != null && pendingContacts.size() != 0) {
            long id = groupId;
            // For a group inserted in this batch, the id comes from the result at backRef; for
            // example an insert added as the third operation has backRef 2.
            if (id == -1) {
                id = batch.getResultId(backRef);
            }
            // Still -1 means that result gives no id, and membership rows with group_id -1 are
            // refused.
            if (id == -1) {
                throw new IllegalStateException("can't commit group members without group id");
            }
            for (String uid : pendingContacts) {
                Builder builder = ContentProviderOperation.newInsert(provider.getUri("pending_memberships"));
                builder.withValue("group_id", id);
                builder.withValue("contact_uid", uid);
                builder.withValue("group_type", groupType);
                builder.withValue("account_name", accountName);
                builder.withValue("account_type", accountType);
                membershipBatch.add(builder.build());
            }
        }
    }

    /**
     * Add a group member. The membership is stored in the pending memberships table.
     */
    public void addMember(String uid) {
        // With a known row id the membership row is queued at once; otherwise the UID waits in
        // pendingContacts for commitMembers.
        if (groupId != -1) {
            Builder builder = ContentProviderOperation.newInsert(provider.getUri("pending_memberships"));
            builder.withValue("group_id", groupId);
            builder.withValue("contact_uid", uid);

            // groupType is whatever create or the last updateGroup set, and may be null.
            builder.withValue("group_type", groupType);
            builder.withValue("account_name", accountName);
            builder.withValue("account_type", accountType);
            membershipBatch.add(builder.build());
        } else {
            // put the uid into the pending list
            if (pendingContacts == null) {
                pendingContacts = new HashSet<String>();
            }
            pendingContacts.add(uid);
        }
    }

    public void create(String url, String etag, String extra, String groupType) throws IOException {
        // One editor creates at most one group, and never one whose row it already addresses.
        if (groupId != -1) {
            throw new IOException("reference already set");
        }
        if (backRef != -1) {
            throw new IOException("reference already set");
        }
        Builder builder = ContentProviderOperation.newInsert(contentUri).withYieldAllowed(true);
        builder.withValue(RawContacts.ACCOUNT_TYPE, accountType);
        builder.withValue(RawContacts.ACCOUNT_NAME, accountName);
        // The URL is stored as URL-safe Base64 without wrapping, matching the decoding in
        // ContactGroup.loadGroup; a null url throws NullPointerException here.
        builder.withValue(Groups.SOURCE_ID, Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        builder.withValue(Groups.SYNC1, etag);
        builder.withValue(Groups.GROUP_VISIBLE, 1);
        if (!TextUtils.isEmpty(extra)) {
            builder.withValue(Groups.SYNC2, extra);
        }
        if (!TextUtils.isEmpty(groupType)) {
            builder.withValue(Groups.SYNC3, groupType);
            this.groupType = groupType;
        }

        batch.add(builder.build());
        // The insert was just appended, so its index is size minus one; with two operations
        // already queued, backRef becomes 2.
        backRef = batch.size() - 1;
        Log2.debug("org.dmfs.contacts.GroupEditor", "create in db " + (url == null ? null : url.substring(url.lastIndexOf('/') + 1)));
    }


    public void setProvider(AuthorityUris provider) {
        this.provider = provider;
    }

    /**
     * Update the group display name.
     */
    public void update(String displayName) throws IOException {
        Builder builder = null;
        // Same order as delete: row id, then back reference, then source id, and an IOException
        // when none is available.
        if (groupId != -1) {
            // use the group id
            builder = ContentProviderOperation.newUpdate(
                    ContactsContract.Groups.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
                            .appendQueryParameter(RawContacts.ACCOUNT_TYPE, accountType)
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").appendEncodedPath(String.valueOf(groupId)).build()).withYieldAllowed(true);
            Log2.debug("org.dmfs.contacts.GroupEditor", "update by id " + groupId + " " + sourceId);
            backRef = batch.size();
        } else if (backRef != -1) {
            // use the back reference
            builder = ContentProviderOperation.newUpdate(contentUri).withYieldAllowed(true);
            Log2.debug("org.dmfs.contacts.GroupEditor", "update by backref");
            builder.withSelection(Groups._ID + "=?", new String[] { "-1" });
            builder.withSelectionBackReference(0, backRef);
        } else {
            if (TextUtils.isEmpty(sourceId)) {
                throw new IOException("No contact to update set!");
            }
            builder = ContentProviderOperation.newUpdate(contentUri).withYieldAllowed(true);
            Log2.debug("org.dmfs.contacts.GroupEditor", "update by source");
            builder.withSelection(RawContacts.SOURCE_ID + "=?", new String[] { sourceId });
            // An update yields a row count, not an id, so later operations select by the source
            // id again instead of referring back to it.
        }
        builder.withValue(Groups.TITLE, displayName);
        batch.add(builder.build());
    }

    public void updateGroup(String url, String etag, String extra, String groupType) throws IOException {
        // A null url keeps the source id the editor already has.
        if (url != null) {
            sourceId = url;
        }
        Builder builder = null;
        if (groupId != -1) {
            // use the group id
            builder = ContentProviderOperation.newUpdate(
                    ContactsContract.Groups.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
                            .appendQueryParameter(RawContacts.ACCOUNT_TYPE, accountType)
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").appendEncodedPath(String.valueOf(groupId)).build()).withYieldAllowed(true);
            Log2.debug("org.dmfs.contacts.GroupEditor", "update by id " + groupId + " " + (sourceId == null ? null : sourceId.substring(sourceId.lastIndexOf('/') + 1)));
            backRef = batch.size();
        } else if (backRef != -1) {
            // use the back reference
            builder = ContentProviderOperation.newUpdate(contentUri).withYieldAllowed(true);
            Log2.debug("org.dmfs.contacts.GroupEditor", "update by backref");
            builder.withSelection(Groups._ID + "=?", new String[] { "-1" });
            builder.withSelectionBackReference(0, backRef);
        } else {
            if (TextUtils.isEmpty(sourceId)) {
                throw new IOException("No group to update set!");
            }
            builder = ContentProviderOperation.newUpdate(contentUri).withYieldAllowed(true);
            Log2.debug("org.dmfs.contacts.GroupEditor", "update by source");
            builder.withSelection(RawContacts.SOURCE_ID + "=?", new String[] { sourceId });
            // An update yields a row count, not an id, so later operations select by the source
            // id again instead of referring back to it.
        }
        // Empty values are not written and leave the stored columns as they are; the source id is
        // Base64-encoded again before storing.
        if (!TextUtils.isEmpty(sourceId)) {
            builder.withValue(Groups.SOURCE_ID, Base64.encodeToString(sourceId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        }
        if (!TextUtils.isEmpty(etag)) {
            builder.withValue(Groups.SYNC1, etag);
        }
        if (!TextUtils.isEmpty(extra)) {
            builder.withValue(Groups.SYNC2, extra);
        }
        if (!TextUtils.isEmpty(groupType)) {
            builder.withValue(Groups.SYNC3, groupType);
        }
        // mark as not dirty
        builder.withValue(Groups.DIRTY, 0);
        // make sure the group isn't deleted
        builder.withValue(Groups.DELETED, 0);
        // DIRTY and DELETED are set to 0 on every update, so a successful update leaves the row
        // neither dirty nor deleted even if it was flagged before.
        batch.add(builder.build());
        // Stored even when null, so memberships added afterwards carry exactly the type passed
        // here.
        this.groupType = groupType;
    }

}
