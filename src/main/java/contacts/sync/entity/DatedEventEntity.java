package contacts.sync.entity;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import app.visit.CancelFlag;
import app.visit.entity.property.DatedItem;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;

import java.io.IOException;
import java.util.Date;

/**
 * A contact data entity that represents a contact's anniversary.
 *
 */
public class DatedEventEntity extends BaseEntity implements DatedItem
{

	/**
	 * The anniversary (midnight UTC).
	 */
	private Date date;


	/**
	 * Create a new instance of {@link DatedEventEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public DatedEventEntity(Cursor cursor) throws IOException
	{
		super();

		if (!Event.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE)))
			|| cursor.getInt(cursor.getColumnIndex(Event.TYPE)) != Event.TYPE_ANNIVERSARY)
		{
			throw new IOException("not an anniversary");
		}
		this.entryId = cursor.getLong(cursor.getColumnIndex(Data._ID));
		this.date = ContactEventEntity.parseDate(cursor.getString(cursor.getColumnIndex(Event.START_DATE)));
	}


	/**
	 * Create a new instance of {@link DatedEventEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public DatedEventEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException
	{
		if (!this.dirty && !this.deleted)
		{
			// return false if the dataset isn't dirty
			return false;
		}

		if (this.deleted)
		{
			// delete existing entry
			writer.deleteDataRow(entryId);
			this.deleted = false;
		}
		else
		{
			ContactEventEntity.writeEvent(writer, entryId, Event.TYPE_ANNIVERSARY, date);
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
		// a missing date leaves the entity unchanged
		Date date = ((DatedItem) item).createdDate();
		if (date != null)
		{
			this.date = date;
			this.dirty = true;
		}
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		return matches(item) && date != null && date.equals(((DatedItem) item).createdDate());
	}


	@Override
	public String describe()
	{
		// the same identity as the vCard side's anniversary
		return "org.dmfs.sync.entities.contacts.SyncAnniversary";
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return DatedItem.class.isInstance(item);
	}


	@Override
	public Date createdDate()
	{
		return date;
	}
}
