/*
 * Represents one contact's membership in a group. It is built from one of three sources: a
 * contacts data row of group-membership type, a pending row carrying group_id and contact_uid
 * columns, or another TextItem. The contact UID is part of describe, so matches and isRelatedTo
 * hold only for items with the same UID. write turns the changed and deleted flags into
 * ContactGroupEditor calls. A deletion removes the membership, and a change adds the member only
 * while no data row exists.
 */
package contacts.sync.entity;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.RawContacts;

import contacts.groups.ContactGroupEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.TextItem;
import app.sync.log.Log2;

import java.io.IOException;

public class SyncMember implements TextItem {
    /**
     * Data row id, or -1 when the membership has no stored row (pending, copied, or a data row of
     * another MIME type).
     */
    protected long rowId;
    protected int syncType;
    protected boolean changed;
    protected boolean deleted;
    private Long groupId;
    private String contactUid;

    public SyncMember(Cursor cursor, String groupType) throws IOException {
        this.rowId = -1;
        this.syncType = 5;
        this.changed = false;
        this.deleted = false;
        // A MIMETYPE column means the cursor walks contact data rows. A row of another MIME type
        // leaves rowId at -1 with no group or UID set.
        if (cursor.getColumnIndex(RawContacts.Data.MIMETYPE) >= 0) {
            if (GroupMembership.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.Data.MIMETYPE)))) {
                this.rowId = cursor.getLong(cursor.getColumnIndex(RawContacts.Data._ID));
                this.groupId = cursor.getLong(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
                // SYNC4 carries the contact UID, and SYNC3 the group type recorded for this
                // membership.
                this.contactUid = cursor.getString(cursor.getColumnIndex(GroupMembership.SYNC4));
                String oldGroupType = cursor.getString(cursor.getColumnIndex(GroupMembership.SYNC3));
                // A different recorded group type is only logged. The values already read are kept
                // either way.
                if (oldGroupType != null && !oldGroupType.equals(groupType)) {
                    Log2.error("org.dmfs.contacts.entity.ContactGroup", "wrong group type: " + groupType);
                    return;
                }
                return;
            }
            return;
        }
        // no data row: the cursor holds a pending membership
        else if (cursor.getColumnIndex("group_id") >= 0 && cursor.getColumnIndex("contact_uid") >= 0) {
            this.rowId = -1;
            this.groupId = Long.valueOf(cursor.getLong(cursor.getColumnIndex("group_id")));
            this.contactUid = cursor.getString(cursor.getColumnIndex("contact_uid"));
            Log2.debug("org.dmfs.contacts.entity.ContactGroup", "loading pending membership for " + this.contactUid);
            return;
        }
        else {
            // Neither column layout is present, so there is nothing to load from.
            throw new IOException("can not load group");
        }
    }

    public SyncMember(Item other, String groupType) throws IOException {
        this.rowId = -1;
        this.syncType = 5;
        this.changed = false;
        this.deleted = false;
        if (isCompatible(other)) {
            this.rowId = -1;
            this.syncType = 6;
            attach(other);
            return;
        }
        throw new IOException("incompatible syncClass");
    }

    @Override
    public String key() {
        return null;
    }

    @Override
    public String findValue(String key) {
        return null;
    }

    @Override
    public boolean hasFlag(int flag) {
        // (flag & 0) is always 0, so this is true only for flag 0.
        return (flag & 0) == flag;
    }

    /**
     * Returns false when neither flag is set. For example, a copied member (rowId -1, changed)
     * calls addMember with its UID, while a loaded member with rowId 42 only clears changed, since
     * its row already exists.
     */
    public boolean write(ContactGroupEditor editor) {
        if (this.changed || this.deleted) {
            if (this.deleted) {
                editor.removeMembership(this.rowId, this.contactUid, this.groupId);
                this.deleted = false;
                this.changed = false;
            }
            else {
                if (this.rowId == -1) {
                    editor.addMember(this.contactUid);
                }
                this.changed = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(Item other) throws Exception {
        return isCompatible(other) && describe().equals(other.describe());
    }

    @Override
    public int size2() {
        return this.syncType;
    }

    @Override
    public void attach(Item source) {
        this.contactUid = ((TextItem) source).text();
        this.changed = true;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        return matches(other);
    }

    @Override
    public String describe() {
        // Appending the UID makes matches compare UIDs. A null UID appends the text "null".
        return "org.dmfs.sync.entities.contacts.SyncMember" + this.contactUid;
    }

    protected boolean isCompatible(Item syncClass) {
        return syncClass instanceof TextItem;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void markDeleted() {
        // changed is set as well, so isChanged reports a pending deletion.
        this.deleted = true;
        this.changed = true;
    }

    @Override
    public String text() {
        return this.contactUid;
    }
}
