/*
 * Maps the phonetic middle name of a raw contact's StructuredName row to a sync entity that
 * exposes it as PathItem.path(). The Cursor constructor accepts only StructuredName rows whose
 * phonetic middle name is not empty. attach() copies another PathItem's path() and marks the
 * entity dirty. When SyncPackageState.syncPhoneticNames is set, writeTo() sets or blanks
 * PHONETIC_MIDDLE_NAME through the builder fetched with the "StructuredName" key, which the given
 * and family name entities also use. A constant describe() makes every compatible entity match,
 * leaving the name comparison to isRelatedTo().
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
import app.visit.entity.property.PathItem;
import org.dmfs.carddav.SyncPackageState;

import java.io.IOException;

public class PhoneticMiddleNameEntity extends BaseEntity implements PathItem
{

    /**
     * Non-empty when read from a row; after attach() it is whatever the other item's path()
     * returned.
     */
    private String phoneticMiddleName;


    public PhoneticMiddleNameEntity(Cursor rawContact) throws IOException
    {
        super();
        // A row of any MIME type other than StructuredName is refused with an IOException.
        if (!StructuredName.CONTENT_ITEM_TYPE.equals(rawContact.getString(rawContact.getColumnIndexOrThrow(Data.MIMETYPE))))
        {
            throw new IOException("can not load contact");
        }
        this.entryId = rawContact.getLong(rawContact.getColumnIndex(Data._ID));
        this.phoneticMiddleName = rawContact.getString(rawContact.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME));
        // Rows without a phonetic middle name produce no entity; the caller receives an
        // IOException.
        if (TextUtils.isEmpty(phoneticMiddleName))
        {
            throw new IOException("no phonetic middle name");
        }
    }


    public PhoneticMiddleNameEntity(Item entity) throws Exception
    {
        super(entity);
    }


    @Override
    public String path()
    {
        return phoneticMiddleName;
    }

    @Override
    public boolean writeTo(RawContactEditor editor, CancelFlag flag) throws IOException
    {
    	// With the switch off the method returns before touching dirty or deleted, so the change
    	// stays pending.
    	if ( !SyncPackageState.syncPhoneticNames )
    		return false;
        if (!dirty && !deleted)
        {
            return false;
        }
        if (deleted)
        {
            // Only the PHONETIC_MIDDLE_NAME column is blanked, keeping the shared StructuredName
            // row and its other name fields.
            Builder builder = editor.getOrCreateBuilder(entryId, "StructuredName");
            builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, "");
            editor.queue(builder);
            deleted = false;
        }
        else
        {
            Builder builder;
            // entryId -1 uses the builder for a new StructuredName row, -2 is refused, and any
            // other id updates that row.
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
            builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
            editor.queue(builder);
        }
        dirty = false;
        return true;
    }


    @Override
    public boolean matches(Item entity) throws Exception
    {
        // True for every PathItem because describe() never varies; isRelatedTo() then compares the
        // values.
        return isCompatible(entity) && describe().equals(entity.describe());
    }


    @Override
    public void attach(Item newEntity)
    {
        // Assumes a PathItem; any other Item throws ClassCastException.
        phoneticMiddleName = ((PathItem) newEntity).path();
        dirty = true;
    }


    @Override
    public boolean isRelatedTo(Item entity) throws Exception
    {
        // Related only when both phonetic middle names are equal, two nulls included.
        return matches(entity) && TextUtils.equals(phoneticMiddleName, ((PathItem) entity).path());
    }


    @Override
    public String describe()
    {
        return "org.dmfs.sync.entities.contacts.SyncPhoneticMiddleName";
    }


    @Override
    protected boolean isCompatible(Item entity)
    {
        return entity instanceof PathItem;
    }
}
