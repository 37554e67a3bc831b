/*
 * Mirrors a contact's website data row: the URL, its numeric type and, for type 0, a custom label.
 * It is read from a cursor or copied from another LinkItem through attach. Unlike a title field, a
 * deletion removes the whole data row through deleteDataRow. A change inserts a new row for
 * entryId -1 or updates the stored row. describe carries the URL, so matches compares URLs, and
 * isRelatedTo also compares type and custom label.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation.Builder;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import contacts.groups.RawContactEditor;
import app.visit.CancelFlag;
import h.a.x.entity.Item;
import app.visit.entity.property.LinkItem;

import java.io.IOException;

public class SyncUrl extends BaseEntity implements LinkItem {
    /**
     * Holds the URL.
     */
    private String label;
    private int type;
    /**
     * Holds the custom label, or null when the type is not 0.
     */
    private String role;

    public SyncUrl(Cursor manageCursor) throws IOException {
        if (!Website.CONTENT_ITEM_TYPE.equals(manageCursor.getString(manageCursor.getColumnIndexOrThrow(RawContacts.Data.MIMETYPE)))) {
            throw new IOException("can not load contact");
        }
        entryId = manageCursor.getLong(manageCursor.getColumnIndex(RawContacts.Data._ID));
        label = manageCursor.getString(manageCursor.getColumnIndex(Website.URL));
        type = manageCursor.getInt(manageCursor.getColumnIndex(Website.TYPE));
        // a custom label is only present for the custom type
        if (type == 0) {
            role = manageCursor.getString(manageCursor.getColumnIndex(Website.LABEL));
        }
        else {
            role = null;
        }
    }

    public SyncUrl(Item source) throws Exception {
        super(source);
    }

    @Override
    public boolean writeTo(RawContactEditor raw, CancelFlag cancel) throws IOException {
        // Returns false without queuing anything when neither flag is set.
        if (dirty || deleted) {
            if (deleted) {
                raw.deleteDataRow(entryId);
                deleted = false;
            }
            else {
                Builder builder;
                // -1 marks a data row that has not been inserted yet
                if (entryId == -1) {
                    builder = raw.newDataInsertBuilder();
                }
                else if (entryId == -2) {
                    throw new IOException("can not update new entry");
                }
                else {
                    builder = raw.newDataUpdateBuilder(entryId);
                }
                builder.withValue(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                builder.withValue(Website.URL, label);
                builder.withValue(Website.TYPE, type);
                // LABEL is set to role even when role is null, which happens for any type other
                // than 0.
                builder.withValue(Website.LABEL, role);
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
        LinkItem other = (LinkItem) source;
        // getUrl fills label and target fills role, the same pairing the accessors below return.
        label = other.getUrl();
        type = other.getType();
        role = other.target();
        dirty = true;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        // Two items with the same URL but types 1 and 3 match, yet they are not related.
        return matches(other) && type == ((LinkItem) other).getType() && TextUtils.equals(role, ((LinkItem) other).target());
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncUrl" + label;
    }

    @Override
    protected boolean isCompatible(Item syncClass) {
        return syncClass instanceof LinkItem;
    }

    @Override
    public String target() {
        return role;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getUrl() {
        return label;
    }
}
