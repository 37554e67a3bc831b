/*
 * Represents the structured-name row of a raw contact as one display-name string. An instance
 * comes either from a provider cursor row, keeping its row id, or from a ValueItem that the base
 * constructor checks and copies in through attach, marking it dirty. writeTo turns the current
 * state into one queued operation on the shared RawContactEditor, and matches and isRelatedTo let
 * callers pair this entity with other items.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.ValueItem;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's name.
 *
 */
public class DisplayNameEntity extends BaseEntity implements ValueItem
{

	/**
	 * The contact's name.
	 */
	private String displayName;


	/**
	 * Create a new instance of {@link DisplayNameEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public DisplayNameEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));
		if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID));
			this.displayName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
			// An empty or null display name falls back to the given name plus the family name,
			// with no separator and null parts taken as empty; for example, given "Ann" and family
			// null gives "Ann", and both null give an empty string.
			if (TextUtils.isEmpty(this.displayName))
			{
				String givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
				String familyName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
				this.displayName = (givenName == null ? "" : givenName) + (familyName == null ? "" : familyName);
			}

		}
		else
		{
			throw new IOException("can not load contact");
		}
	}


	/**
	 * Create a new instance of {@link DisplayNameEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public DisplayNameEntity(Item item) throws Exception
	{
		// The base constructor calls attach before this class's field initializers run;
		// displayName has no initializer, so the value attach stores is kept.
		super(item);
	}


	/**
	 * There is no dirty check here, so every call queues an operation and returns true.
	 */
	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException {
		ContentProviderOperation.Builder builder;

		// Deletion blanks the name on the existing row rather than removing the row, then clears
		// the deleted flag so a later call takes the update path.
		if (this.deleted)
		{
			// clear the display name
			builder = writer.getOrCreateBuilder(entryId, "StructuredName");
			builder.withValue(StructuredName.DISPLAY_NAME, "");
			writer.queue(builder);

			this.deleted = false;
		}
		else
		{
			if (this.entryId == -1)
			{
				// save new entry
				builder = writer.getOrCreateRawBuilder("StructuredName");
			}
			else if (this.entryId == -2)
			{
				throw new IOException("can not update new entry");
			}
			else
			{
				// update existing entry
				builder = writer.getOrCreateBuilder(entryId, "StructuredName");
			}

			builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			builder.withValue(StructuredName.DISPLAY_NAME, this.displayName);

			writer.queue(builder);
		}

		this.dirty = false;
		return true;
	}


	@Override
	public boolean matches(Item item) throws Exception
	{
		// describe() returns a constant that holds no name, so this checks only the item's type
		// and description; isRelatedTo adds the comparison of the name itself.
		return isCompatible(item) && describe().equals(item.describe());
	}


	@Override
	public void attach(Item item)
	{
		this.displayName = ((ValueItem) item).readValue();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		return matches(item) && TextUtils.equals(this.displayName, ((ValueItem) item).readValue());
	}


	@Override
	public String describe()
	{
		return "org.dmfs.sync.entities.contacts.SyncDisplayName";
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return ValueItem.class.isInstance(item);
	}


	@Override
	public String readValue()
	{
		return displayName;
	}

}
