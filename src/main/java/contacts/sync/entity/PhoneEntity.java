package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.NamedTypedItem;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's phone number.
 * 
 *
 */
public class PhoneEntity extends BaseEntity implements NamedTypedItem
{

	/**
	 * The phone number.
	 */
	private String number;

	/**
	 * The phone type.
	 */
	private int type;

	/**
	 * The phone label or <code>null</code> if none.
	 */
	private String label;


	/**
	 * Create a new instance of {@link PhoneEntity}.
	 * 
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public PhoneEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.MIMETYPE));
		if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			this.number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			this.type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
			// The label is read only for type 0, the custom type. Any other type leaves it null.
			this.label = (type == 0) ? cursor.getString(cursor.getColumnIndex(Phone.LABEL)) : null;
		}
		else
		{
			throw new IOException("can not load contact");
		}
	}


	/**
	 * Create a new instance of {@link PhoneEntity}.
	 * 
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public PhoneEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public String aliasName()
	{
		return number;
	}


	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException
	{
		if (!this.dirty && !this.deleted)
		{
			// return false if the dataset isn't dirty
			return false;
		}

		ContentProviderOperation.Builder builder;

		if (this.deleted)
		{
			// delete existing entry
			writer.deleteDataRow(entryId);
			this.deleted = false;
		}
		else{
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

			builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			// DATA1 to DATA3 are the number, type and label columns of a phone row.
			builder.withValue(Data.DATA1, this.number);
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
		NamedTypedItem phoneItem = (NamedTypedItem) item;
		// aliasName carries the number and kindName the label.
		this.number = phoneItem.aliasName();
		this.type = phoneItem.getType();
		this.label = phoneItem.kindName();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// Matching is by number through describe. Relation also requires the same type and label.
		return matches(item) && this.type == ((NamedTypedItem) item).getType() && TextUtils.equals(this.label, ((NamedTypedItem) item).kindName());
	}


	@Override
	public String describe()
	{
		// The number is the identity key, e.g. "123" gives "...SyncPhone:123". The same number in
		// another format does not match.
		return "org.dmfs.sync.entities.contacts.SyncPhone:" + this.number;
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return NamedTypedItem.class.isInstance(item);
	}


	@Override
	public String kindName()
	{
		return this.label;
	}


	@Override
	public int getType()
	{
		return this.type;
	}
}
