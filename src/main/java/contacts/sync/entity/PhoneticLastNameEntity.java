/*
 * Maps the phonetic family name of a raw contact's StructuredName row to a sync entity that
 * exposes it as KeyedItem.primaryKey(). The Cursor constructor accepts only StructuredName rows
 * whose phonetic family name is not empty. attach() takes another KeyedItem's primaryKey() and
 * marks the entity dirty. Only when SyncPackageState.syncPhoneticNames is set does writeTo() set
 * or blank PHONETIC_FAMILY_NAME through the builder fetched with the "StructuredName" key, the
 * same key the given and middle name entities use. Since describe() is constant, every compatible
 * entity matches and only isRelatedTo() compares the names.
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
import app.visit.entity.property.KeyedItem;
import org.dmfs.carddav.SyncPackageState;

import java.io.IOException;

public class PhoneticLastNameEntity extends BaseEntity implements KeyedItem
{
    /**
     * Non-empty when loaded from a row; after attach() it is the other item's primaryKey(), which
     * may be empty or null.
     */
    private String phoneticLastName;


    public PhoneticLastNameEntity(Cursor rawContact) throws IOException
    {
        super();
        // Only StructuredName rows are accepted; any other MIME type ends the load with an
        // IOException.
        if (!StructuredName.CONTENT_ITEM_TYPE.equals(rawContact.getString(rawContact.getColumnIndexOrThrow(Data.MIMETYPE))))
        {
            throw new IOException("can not load contact");
        }
        this.entryId = rawContact.getLong(rawContact.getColumnIndex(Data._ID));
        this.phoneticLastName = rawContact.getString(rawContact.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME));
        // An empty phonetic family name means this row yields no entity, which the caller sees as
        // an IOException.
        if (TextUtils.isEmpty(phoneticLastName))
        {
            throw new IOException("no phonetic last name");
        }
    }


    public PhoneticLastNameEntity(Item entity) throws Exception
    {
        super(entity);
    }


    @Override
    public String primaryKey()
    {
        return phoneticLastName;
    }

    @Override
    public boolean writeTo(RawContactEditor editor, CancelFlag flag) throws IOException
    {
    	// Returns false without clearing dirty or deleted, so a pending change survives while
    	// phonetic names are switched off.
    	if ( !SyncPackageState.syncPhoneticNames )
    		return false;
        if (!dirty && !deleted)
        {
            return false;
        }
        if (deleted)
        {
            // Deletion writes "" into PHONETIC_FAMILY_NAME instead of deleting the row, since the
            // row also carries the other name columns.
            Builder builder = editor.getOrCreateBuilder(entryId, "StructuredName");
            builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, "");
            editor.queue(builder);
            deleted = false;
        }
        else
        {
            Builder builder;
            // entryId -1 takes the builder for a new StructuredName row, -2 throws, and any other
            // id updates that row.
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
            builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, phoneticLastName);
            editor.queue(builder);
        }
        this.dirty = false;
        return true;
    }


    @Override
    public boolean matches(Item entity) throws Exception
    {
        // Always true for a KeyedItem because describe() is constant; distinguishing values is the
        // job of isRelatedTo().
        return isCompatible(entity) && describe().equals(entity.describe());
    }


    @Override
    public void attach(Item newEntity)
    {
        // Casting assumes a KeyedItem; another Item type throws ClassCastException.
        this.phoneticLastName = ((KeyedItem) newEntity).primaryKey();
        this.dirty = true;
    }


    @Override
    public boolean isRelatedTo(Item entity) throws Exception
    {
        // Related only when both phonetic family names are equal, where two nulls also count as
        // equal.
        return matches(entity) && TextUtils.equals(phoneticLastName, ((KeyedItem) entity).primaryKey());
    }


    @Override
    public String describe()
    {
        return "org.dmfs.sync.entities.contacts.SyncPhoneticLastName";
    }


    @Override
    protected boolean isCompatible(Item entity)
    {
        return entity instanceof KeyedItem;
    }
}
