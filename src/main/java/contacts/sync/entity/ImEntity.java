/*
 * Holds one instant-messaging or SIP address row of a raw contact, keeping both kinds in the same
 * four fields and telling them apart by a protocol value of -2 for SIP. Instances come from a
 * cursor row, keeping its id, or from a SizedItem that attach copies in and marks dirty. writeTo
 * turns pending changes into a delete or an insert or update on the shared RawContactEditor, and
 * describe supplies the key that matches compares.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import app.sync.log.Log2;
import h.a.x.entity.Item;
import app.visit.entity.property.SizedItem;
import org.dmfs.carddav.SyncPackageState;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's IM entry.
 *
 */
public class ImEntity extends BaseEntity implements SizedItem
{

	private String value;
	private int type;
	/**
	 * Provider IM protocol code, or -2 for a SIP row; describe uses customProtocol in its place
	 * when it is -1.
	 */
	private int protocol;
	private String customProtocol;

	/**
	 * Create a new instance of {@link ImEntity} from a {@link Cursor}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public ImEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.MIMETYPE));
		if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im._ID));
			this.value = cursor.getString(cursor.getColumnIndex(Im.DATA));
			this.type = cursor.getInt(cursor.getColumnIndex(Im.TYPE));
			this.protocol = cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL));
			this.customProtocol = cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL));
		}
		else if (ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress._ID));
			this.value = cursor.getString(cursor.getColumnIndex(SipAddress.DATA));
			this.type = cursor.getInt(cursor.getColumnIndex(SipAddress.TYPE));
			// SIP rows have no IM protocol column, so -2 is stored as a marker that writeTo turns
			// back into the SIP MIME type; the SIP label is not read.
			this.protocol = -2;
			this.customProtocol = null;

			Log2.info("org.dmfs.contacts.entity.ContactIm", "loaded sip " + value + " " + type);
		}
		else
		{
			throw new IOException("can not load contact im");
		}
	}


	/**
	 * Create a new instance of {@link ImEntity} from an {@link Item}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public ImEntity(Item item) throws Exception
	{
		super(item);
	}


	/**
	 * These accessors expose protocol, address and custom protocol under the SizedItem names, and
	 * attach reads them back the same way.
	 */
	@Override
	public int sizeBytes()
	{
		return this.protocol;
	}


	@Override
	public String unit()
	{
		return this.value;
	}


	@Override
	public String sizeLabel()
	{
		return this.customProtocol;
	}


	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException
	{
		// When IM syncing is off this returns before touching the flags, so the entity stays dirty
		// or deleted for a later call.
		if (!SyncPackageState.syncIm)
		{
			/* ignore if IM syncing is disabled */
			return false;
		}

		if (!this.dirty && !this.deleted)
		{
			// return false if the dataset isn't dirty
			return false;
		}

		ContentProviderOperation.Builder builder;

		if (this.deleted)
		{
			// delete existing entry
			writer.deleteDataRow(this.entryId);
			this.deleted = false;
		}
		else
		{
			if (this.entryId == -1)
			{
				// save new entry
				builder = writer.newDataInsertBuilder();
			}
			else if (this.entryId == -2)
			{
				throw new IOException("can not update new entry");
			}
			else
			{
				// update existing entry
				builder = writer.newDataUpdateBuilder(this.entryId);
			}

			// protocol -2 marks a SIP address
			if (this.protocol == -2)
			{
				// For SIP rows customProtocol goes to the LABEL column; it is null after loading,
				// so only attach can set it.
				builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
				builder.withValue(SipAddress.DATA, this.value);
				builder.withValue(SipAddress.TYPE, this.type);
				builder.withValue(SipAddress.LABEL, this.customProtocol);
			}
			else
			{
				builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.DATA, this.value);
				builder.withValue(Im.TYPE, this.type);
				builder.withValue(Im.CUSTOM_PROTOCOL, this.customProtocol);
				builder.withValue(Im.PROTOCOL, this.protocol);
			}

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
		SizedItem imItem = (SizedItem) item;

		this.value = imItem.unit();
		this.type = imItem.getType();
		this.protocol = imItem.sizeBytes();
		this.customProtocol = imItem.sizeLabel();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// describe already covers protocol and address, so this adds type and custom protocol;
		// TextUtils.equals treats two nulls as equal.
		return matches(item) && this.type == ((SizedItem) item).getType() && TextUtils.equals(this.customProtocol, ((SizedItem) item).sizeLabel());
	}


	@Override
	public String describe()
	{
		// The key joins the fixed prefix, the protocol number (or the custom protocol text when
		// protocol is -1, "null" if that is null) and the address; for example, protocol 5 and
		// address a@b give the prefix followed by "5:a@b".
		return "org.dmfs.sync.entities.contacts.SyncIM"
				+ (this.protocol == -1 ? this.customProtocol : (Integer.valueOf(this.protocol))) + ':' + this.value;
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return item instanceof SizedItem;
	}


	@Override
	public int getType()
	{
		return this.type;
	}

}
