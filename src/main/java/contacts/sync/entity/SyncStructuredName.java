/*
 * Maps a contact's structured-name data row to and from a PrefixedItem. It keeps five name parts
 * read from the cursor and queues them back through a RawContactEditor builder. Each field holds a
 * fixed column: prefix the given name, tail the family name, suffix the middle name, fileExtension
 * the name suffix, and middle the name prefix. middle() returns prefix and getPrefix() returns
 * middle. describe is a constant, so matches checks only the item kind, and isRelatedTo also
 * compares all five parts.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation.Builder;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import contacts.groups.RawContactEditor;
import app.visit.CancelFlag;
import h.a.x.entity.Item;
import app.visit.entity.property.PrefixedItem;

import java.io.IOException;

public class SyncStructuredName extends BaseEntity implements PrefixedItem {
    private String prefix;
    private String tail;
    private String suffix;
    private String fileExtension;
    private String middle;

    public SyncStructuredName(Cursor manageCursor) throws IOException {
        if (!StructuredName.CONTENT_ITEM_TYPE.equals(manageCursor.getString(manageCursor.getColumnIndexOrThrow(RawContacts.Data.MIMETYPE)))) {
            throw new IOException("can not load contact");
        }
        entryId = manageCursor.getLong(manageCursor.getColumnIndex(RawContacts.Data._ID));
        // Cursor columns go to fields as follows: GIVEN_NAME to prefix, FAMILY_NAME to tail,
        // MIDDLE_NAME to suffix, SUFFIX to fileExtension, PREFIX to middle.
        prefix = manageCursor.getString(manageCursor.getColumnIndex(StructuredName.GIVEN_NAME));
        tail = manageCursor.getString(manageCursor.getColumnIndex(StructuredName.FAMILY_NAME));
        suffix = manageCursor.getString(manageCursor.getColumnIndex(StructuredName.MIDDLE_NAME));
        fileExtension = manageCursor.getString(manageCursor.getColumnIndex(StructuredName.SUFFIX));
        middle = manageCursor.getString(manageCursor.getColumnIndex(StructuredName.PREFIX));
    }

    public SyncStructuredName(Item source) throws Exception {
        super(source);
    }

    @Override
    public String suffix() {
        return suffix;
    }

    /**
     * Returns prefix, the given name, not the middle field.
     */
    @Override
    public String middle() {
        return prefix;
    }

    @Override
    public String tail() {
        return tail;
    }

    @Override
    public boolean writeTo(RawContactEditor raw, CancelFlag cancel) throws IOException {
        // A deletion blanks all five name columns on the existing row rather than removing it,
        // then clears deleted.
        if (deleted) {
            Builder builder = raw.getOrCreateBuilder(entryId, "StructuredName");
            builder.withValue(StructuredName.GIVEN_NAME, "");
            builder.withValue(StructuredName.FAMILY_NAME, "");
            builder.withValue(StructuredName.MIDDLE_NAME, "");
            builder.withValue(StructuredName.PREFIX, "");
            builder.withValue(StructuredName.SUFFIX, "");
            raw.queue(builder);
            deleted = false;
        }
        else {
            Builder builder;
            // -1 marks a data row that has not been inserted yet
            if (entryId == -1) {
                builder = raw.getOrCreateRawBuilder("StructuredName");
            }
            else if (entryId == -2) {
                throw new IOException("can not update new entry");
            }
            else {
                builder = raw.getOrCreateBuilder(entryId, "StructuredName");
            }
            // Each column gets back the field it was read into by the cursor constructor, so
            // reading a row and writing it stores the same values.
            builder.withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.GIVEN_NAME, prefix);
            builder.withValue(StructuredName.FAMILY_NAME, tail);
            builder.withValue(StructuredName.MIDDLE_NAME, suffix);
            builder.withValue(StructuredName.PREFIX, middle);
            builder.withValue(StructuredName.SUFFIX, fileExtension);
            raw.queue(builder);
        }
        dirty = false;
        return true;
    }

    @Override
    public boolean matches(Item other) throws Exception {
        return isCompatible(other) && describe().equals(other.describe());
    }

    @Override
    public String fileExtension() {
        return fileExtension;
    }

    @Override
    public void attach(Item source) {
        // other.middle() fills prefix and other.getPrefix() fills middle. Copying from another
        // SyncStructuredName therefore reproduces its fields one for one.
        PrefixedItem other = (PrefixedItem) source;
        prefix = other.middle();
        tail = other.tail();
        suffix = other.suffix();
        fileExtension = other.fileExtension();
        middle = other.getPrefix();
        dirty = true;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        if (matches(other)) {
            PrefixedItem item = (PrefixedItem) other;
            // TextUtils.equals treats two nulls as equal, so parts missing on both sides still
            // count as related.
            if (TextUtils.equals(prefix, item.middle()) && TextUtils.equals(tail, item.tail()) && TextUtils.equals(suffix, item.suffix())
                    && TextUtils.equals(fileExtension, item.fileExtension()) && TextUtils.equals(middle, item.getPrefix())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.SyncStructuredName";
    }

    @Override
    protected boolean isCompatible(Item other) {
        return PrefixedItem.class.isInstance(other);
    }

    @Override
    public String getPrefix() {
        return middle;
    }
}
