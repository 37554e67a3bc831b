/*
 * Maps the phonetic given name of a raw contact's StructuredName row to a sync entity that exposes
 * it through FormattedItem.format(). The Cursor constructor accepts only StructuredName rows with
 * a non-empty phonetic given name. attach() copies another FormattedItem's format() value and
 * marks the entity dirty. When SyncPackageState.syncPhoneticNames is set, writeTo() sets or blanks
 * this one column through the builder fetched with the "StructuredName" key, the same key the
 * phonetic middle and last name entities use. describe() is a constant, so any two compatible
 * entities match and isRelatedTo() then compares the names.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation.Builder;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import contacts.groups.RawContactEditor;
import app.visit.CancelFlag;
import h.a.x.entity.Item;
import app.visit.entity.property.FormattedItem;
import org.dmfs.carddav.SyncPackageState;

import java.io.IOException;

public class PhoneticFirstNameEntity extends BaseEntity implements FormattedItem
{
    /**
     * Non-empty when loaded from the provider; after attach() it holds whatever the other item's
     * format() returned.
     */
    private String phoneticFirstName;


    public PhoneticFirstNameEntity(Cursor rawContact) throws IOException
    {
        super();
        // Rejects rows of other MIME types; the same StructuredName row also feeds the other
        // phonetic name entities.
        if (!StructuredName.CONTENT_ITEM_TYPE.equals(rawContact.getString(rawContact.getColumnIndexOrThrow(Data.MIMETYPE))))
        {
            throw new IOException("can not load contact");
        }

        this.entryId = rawContact.getLong(rawContact.getColumnIndex(Data._ID));
        this.phoneticFirstName = rawContact.getString(rawContact.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME));
        // A row without a phonetic given name yields no entity: the IOException tells the caller
        // to skip it.
        if (TextUtils.isEmpty(phoneticFirstName))
        {
            throw new IOException("no phonetic first name");
        }
    }


    public PhoneticFirstNameEntity(Item entity) throws Exception
    {
        super(entity);
    }

    @Override
    public String format()
    {
        return phoneticFirstName;
    }

    @Override
    public boolean writeTo(RawContactEditor editor, CancelFlag flag) throws IOException
    {
    	// With phonetic names switched off nothing is queued and dirty and deleted stay set, so
    	// the change is still pending if the switch is turned on later.
    	if ( !SyncPackageState.syncPhoneticNames )
    		return false;
        if (!dirty && !deleted)
        {
            return false;
        }
        if (deleted)
        {
            // Deleting only blanks the phonetic given name with "" because the StructuredName row
            // also holds the other name fields.
            Builder builder = editor.getOrCreateBuilder(entryId, "StructuredName");
            builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, "");
            editor.queue(builder);
            deleted = false;
        }
        else
        {
            Builder builder;
            // entryId -1 takes the builder for a new StructuredName row, -2 is refused with an
            // IOException, and any other value uses the builder for that existing row.
            if (entryId == -1L)
            {
                builder = editor.getOrCreateRawBuilder("StructuredName");
            }
            else if (entryId == -2L)
            {
                throw new IOException("can not update new entry");
            }
            else
            {
                builder = editor.getOrCreateBuilder(entryId, "StructuredName");
            }
            builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, phoneticFirstName);
            editor.queue(builder);
        }
        this.dirty = false;
        return true;
    }

    @Override
    public boolean matches(Item entity) throws Exception
    {
        // describe() is constant, so this is true for every FormattedItem; telling entries apart
        // is left to isRelatedTo().
        return isCompatible(entity) && describe().equals(entity.describe());
    }


    @Override
    public void attach(Item newEntity)
    {
        // The cast assumes a FormattedItem; other items throw ClassCastException.
        this.phoneticFirstName = ((FormattedItem) newEntity).format();
        this.dirty = true;
    }


    @Override
    public boolean isRelatedTo(Item entity) throws Exception
    {
        // Related only when the phonetic given names are equal; TextUtils.equals treats two nulls
        // as equal.
        return matches(entity) && TextUtils.equals(phoneticFirstName, ((FormattedItem) entity).format());
    }

    @Override
    public String describe()
    {
        return "org.dmfs.sync.entities.contacts.SyncPhoneticFirstName";
    }


    @Override
    protected boolean isCompatible(Item entity)
    {
        return entity instanceof FormattedItem;
    }
}
