/*
 * Maps one Android Relation data row, a related person's name with a type and an optional custom
 * label, to a sync entity and writes changes back. The Cursor constructor reads the row and keeps
 * the label only for TYPE_CUSTOM. attach() copies name, type and label from another TypedNamedItem
 * and marks the entity dirty. writeTo() queues an insert, update or delete of the whole row, but
 * only when SyncPackageState.syncRelations is set. describe() embeds the name, so matches() pairs
 * relations by name, and isRelatedTo() also requires the same type and label.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation.Builder;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import contacts.groups.RawContactEditor;
import app.visit.CancelFlag;
import h.a.x.entity.Item;
import app.visit.entity.property.TypedNamedItem;
import org.dmfs.carddav.SyncPackageState;

import java.io.IOException;

public class RelatedNameEntity extends BaseEntity implements TypedNamedItem
{
    private String name;
    /**
     * A Relation.TYPE_* code; only TYPE_CUSTOM gives the label a meaning when read from the
     * provider.
     */
    private int type;
    /**
     * Null unless the row was of type TYPE_CUSTOM, or whatever category() returned on attach().
     */
    private String label;


    public RelatedNameEntity(Cursor rawContact) throws IOException
    {
        super();
        if (!Relation.CONTENT_ITEM_TYPE.equals(rawContact.getString(rawContact.getColumnIndexOrThrow(Relation.MIMETYPE))))
        {
            throw new IOException("can not load contact");
        }
        this.entryId = rawContact.getLong(rawContact.getColumnIndex(Data._ID));
        this.name = rawContact.getString(rawContact.getColumnIndex(Relation.NAME));
        this.type = rawContact.getInt(rawContact.getColumnIndex(Relation.TYPE));
        // The label column is read only for custom types; a row of any other type gets null even
        // if its label column holds text.
        this.label = type == Relation.TYPE_CUSTOM ? rawContact.getString(rawContact.getColumnIndex(Relation.LABEL)) : null;
    }


    public RelatedNameEntity(Item entity) throws Exception
    {
        super(entity);
    }

    @Override
    public boolean writeTo(RawContactEditor editor, CancelFlag flag) throws IOException
    {
    	// Switched off: nothing is queued and dirty and deleted stay set for a later run.
    	if ( !SyncPackageState.syncRelations )
    		return false;
        if (!dirty && !deleted)
        {
            return false;
        }
        if (deleted)
        {
            // Unlike the phonetic names, a relation owns its whole data row, so deleting removes
            // the row.
            editor.deleteDataRow(entryId);
            deleted = false;
        }
        else
        {
            Builder builder;
            // entryId -1 inserts a new row, -2 is refused with an IOException, and any other id
            // updates that row.
            if (entryId == -1L)
            {
                builder = editor.newDataInsertBuilder();
            }
            else if (entryId == -2L)
            {
                throw new IOException("can not update new entry");
            }
            else
            {
                builder = editor.newDataUpdateBuilder(entryId);
            }
            builder.withValue(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE);
            builder.withValue(Relation.NAME, name);
            builder.withValue(Relation.TYPE, type);
            // The label is written even when null, so a type change from custom to a standard type
            // also clears the stored label.
            builder.withValue(Relation.LABEL, label);
            editor.queue(builder);
        }
        dirty = false;
        return true;
    }


    @Override
    public boolean matches(Item entity) throws Exception
    {
        // Pairs relations whose describe() strings are equal, that is TypedNamedItems with the
        // same name.
        return isCompatible(entity) && describe().equals(entity.describe());
    }


    @Override
    public void attach(Item newEntity)
    {
        // Assumes a TypedNamedItem; another Item type throws ClassCastException.
        TypedNamedItem otherName = (TypedNamedItem) newEntity;
        name = otherName.getName();
        type = otherName.getType();
        // The label is copied as given, without the TYPE_CUSTOM check the Cursor constructor
        // applies.
        label = otherName.category();
        dirty = true;
    }


    @Override
    public boolean isRelatedTo(Item entity) throws Exception
    {
        // A same-named relation that differs in type or label matches but is not related; labels
        // compare with two nulls counting as equal.
        return matches(entity) && type == ((TypedNamedItem) entity).getType() && TextUtils.equals(label, ((TypedNamedItem) entity).category());
    }


    @Override
    public String describe()
    {
        // The key embeds the name, so two relations with different names never match.
        return "org.dmfs.sync.entities.contacts.SyncRelatedName:" + name;
    }


    @Override
    protected boolean isCompatible(Item entity)
    {
        return entity instanceof TypedNamedItem;
    }

    @Override
    public String category()
    {
        return label;
    }


    @Override
    public String getName()
    {
        return name;
    }


    @Override
    public int getType()
    {
        return type;
    }


}
