/*
 * Carries the job title of a contact's organization data row. It is read from a cursor row of
 * Organization type or copied from another TitledItem through attach. writeTo queues a
 * ContentProviderOperation builder on a RawContactEditor. A deletion blanks the TITLE column on
 * the existing row, and a change inserts a row for entryId -1 or updates the stored row. The title
 * is part of describe, so matches and isRelatedTo hold only for TitledItems with the same title.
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
import app.visit.entity.property.TitledItem;

import java.io.IOException;

public class SyncTitle extends BaseEntity implements TitledItem {
    private String title;

    public SyncTitle(Cursor cursor) throws IOException {
        // Rows of another MIME type are rejected. An empty or null title also throws, so each
        // cursor-built instance has a non-empty title.
        if (!Organization.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.Data.MIMETYPE)))) {
            throw new IOException("can not load contact");
        }
        entryId = cursor.getLong(cursor.getColumnIndex(RawContacts.Data._ID));
        title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
        if (TextUtils.isEmpty(title)) {
            throw new IOException("no title");
        }
    }

    public SyncTitle(Item source) throws Exception {
        super(source);
    }

    @Override
    public boolean writeTo(RawContactEditor raw, CancelFlag cancel) throws IOException {
        // Returns false without queuing anything when neither flag is set.
        if (dirty || deleted) {
            if (deleted) {
                Builder builder = raw.getOrCreateBuilder(entryId, Organization.CONTENT_ITEM_TYPE);
                builder.withValue(Organization.TITLE, "");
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
                builder.withValue(Organization.TITLE, title);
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
        // The cast needs a TitledItem, which the copying path checks through isCompatible.
        title = ((TitledItem) source).getTitle();
        dirty = true;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        return matches(other);
    }

    @Override
    public String describe() {
        // With a null title this ends in "null", which matches another null title.
        return "org.dmfs.sync.entities.contacts.SyncTitle:" + title;
    }

    @Override
    protected boolean isCompatible(Item syncClass) {
        return syncClass instanceof TitledItem;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
