/*
 * Carries the job description of a contact's organization data row. It is read from a cursor row
 * of Organization type or copied from another SortedItem through attach. writeTo queues a
 * ContentProviderOperation builder on a RawContactEditor. entryId, dirty and deleted are
 * inherited. A deletion blanks the job description on the existing row instead of removing the
 * row. The role is part of describe, so matches and isRelatedTo hold only for SortedItems with the
 * same role.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation.Builder;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import contacts.groups.RawContactEditor;
import app.visit.CancelFlag;
import h.a.x.entity.Item;
import app.visit.entity.property.SortedItem;

import java.io.IOException;

public class SyncOrganization extends BaseEntity implements SortedItem {
    private String role;

    public SyncOrganization(Cursor cursor) throws IOException {
        // Rows of another MIME type are rejected. An empty or null job description also throws, so
        // each cursor-built instance has a non-empty role.
        if (!Organization.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.Data.MIMETYPE)))) {
            throw new IOException("can not load contact");
        }
        entryId = cursor.getLong(cursor.getColumnIndex(RawContacts.Data._ID));
        role = cursor.getString(cursor.getColumnIndex(Organization.JOB_DESCRIPTION));
        if (TextUtils.isEmpty(role)) {
            throw new IOException("no role");
        }
    }

    public SyncOrganization(Item source) throws Exception {
        super(source);
    }

    @Override
    public boolean writeTo(RawContactEditor raw, CancelFlag cancel) throws IOException {
        // Returns false without queuing anything when neither flag is set.
        if (dirty || deleted) {
            if (deleted) {
                Builder builder = raw.getOrCreateBuilder(entryId, Organization.CONTENT_ITEM_TYPE);
                builder.withValue(Organization.JOB_DESCRIPTION, "");
                raw.queue(builder);
                deleted = false;
            }
            else {
                Builder builder;
                // -1 marks a data row that has not been inserted yet
                if (entryId == -1) {
                    builder = raw.getOrCreateRawBuilder(Organization.CONTENT_ITEM_TYPE);
                }
                else if (entryId == -2) {
                    throw new IOException("can not update new entry");
                }
                else {
                    builder = raw.getOrCreateBuilder(entryId, Organization.CONTENT_ITEM_TYPE);
                }
                // MIMETYPE is set on each non-delete write so that an inserted row gets the
                // Organization kind.
                builder.withValue(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                builder.withValue(Organization.JOB_DESCRIPTION, role);
                raw.queue(builder);
            }
            // dirty is cleared in both branches, so an immediate second call returns false.
            dirty = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(Item other) throws Exception {
        return isCompatible(other) && describe().equals(other.describe());
    }

    @Override
    public void attach(Item source) {
        // The cast needs a SortedItem, which the copying path checks through isCompatible.
        role = ((SortedItem) source).getRole();
        dirty = true;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        return matches(other);
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncOrganization:" + role;
    }

    @Override
    protected boolean isCompatible(Item syncClass) {
        return syncClass instanceof SortedItem;
    }

    @Override
    public String getRole() {
        return role;
    }
}
