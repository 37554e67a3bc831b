package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.TypedItem;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's e-mail address.
 *
 */
public class EmailEntity extends BaseEntity implements TypedItem
{

	/**
	 * The e-mail address of the contact.
	 */
	private String address;

	/**
	 * The e-mail type.
	 */
	private int type;

	/**
	 * The e-mail label or <code>null</code> if none.
	 */
	private String label;


	/**
	 * Create a new instance of {@link EmailEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public EmailEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.MIMETYPE));
		if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
			this.address = cursor.getString(cursor.getColumnIndex(Email.DATA));
			this.type = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
			// The label is read only for type 0, the custom type. Any other type leaves it null,
			// and isRelatedTo then compares null with the item's typeName.
			this.label = (type == 0) ? cursor.getString(cursor.getColumnIndex(Email.LABEL)) : null;
		}
		else
		{
			throw new IOException("can not load contact");
		}
	}


	/**
	 * Create a new instance of {@link EmailEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public EmailEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException
	{
		// A clean entity queues nothing and returns false, so callers can tell whether anything
		// was written.
		if (!this.dirty && !this.deleted)
		{
			// return false if the dataset isn't dirty
			return false;
		}

		ContentProviderOperation.Builder builder;

		// Deletion removes the whole data row. Clearing deleted keeps a second call from deleting
		// again.
		if (this.deleted)
		{
			// delete existing entry
			writer.deleteDataRow(entryId);
			this.deleted = false;
		}
		else
		{
			if (entryId == -1)
			{
				// save new entry
				builder = writer.newDataInsertBuilder();
			}
			else if (entryId == -2)
			{
				throw new IOException("can not update new entry");
			}
			else
			{
				// update existing entry
				builder = writer.newDataUpdateBuilder(entryId);
			}

			builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			// DATA1 to DATA3 are the address, type and label columns of an email row.
			builder.withValue(Data.DATA1, this.address);
			builder.withValue(Data.DATA2, this.type);
			builder.withValue(Data.DATA3, this.label);

			writer.queue(builder);
		}

		this.dirty = false;
		return true;
	}


	@Override
	public boolean matches(Item item) throws Exception
	{
		return isCompatible(item) && describe().equals(item.describe());
	}


	@Override
	public void attach(Item item)
	{
		TypedItem addressItem = (TypedItem) item;

		// typeCode carries the address and typeName the label.
		this.address = addressItem.typeCode();
		this.type = addressItem.getType();
		this.label = addressItem.typeName();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// Matching is by address through describe. Relation also requires the same type and label.
		return matches(item) && this.type == ((TypedItem) item).getType() && TextUtils.equals(this.label, ((TypedItem) item).typeName());
	}


	@Override
	public String describe()
	{
		return "org.dmfs.sync.entities.contacts.SyncEmail:" + this.address;
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return TypedItem.class.isInstance(item);
	}


	@Override
	public String typeName()
	{
		return this.label;
	}


	@Override
	public int getType()
	{
		return this.type;
	}


	@Override
	public String typeCode()
	{
		return this.address;
	}

}
