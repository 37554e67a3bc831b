package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import app.visit.CancelFlag;
import app.visit.entity.property.ModifiedItem;
import contacts.groups.ContactsManager;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import org.dmfs.norvavo.vcard.VCardDateFormats;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A contact data entity that represents a contact's birthday.
 *
 */
public class ContactEventEntity extends BaseEntity implements ModifiedItem
{

	/**
	 * The birthday (midnight UTC).
	 */
	private Date birthday;


	/**
	 * Create a new instance of {@link ContactEventEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public ContactEventEntity(Cursor cursor) throws IOException
	{
		super();

		if (!Event.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE)))
			|| cursor.getInt(cursor.getColumnIndex(Event.TYPE)) != Event.TYPE_BIRTHDAY)
		{
			throw new IOException("not a birthday");
		}
		this.entryId = cursor.getLong(cursor.getColumnIndex(Data._ID));
		this.birthday = parseDate(cursor.getString(cursor.getColumnIndex(Event.START_DATE)));
	}


	/**
	 * Create a new instance of {@link ContactEventEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public ContactEventEntity(Item item) throws Exception
	{
		super(item);
	}


	/**
	 * Parses an event date in the date format of the settings, or in one of the vCard formats.
	 */
	static Date parseDate(String date) throws IOException
	{
		try
		{
			return dateFormat().parse(date);
		}
		catch (ParseException e)
		{
			try
			{
				return VCardDateFormats.parse(date);
			}
			catch (ParseException e2)
			{
				throw new IOException("invalid date " + date);
			}
		}
	}


	/**
	 * The date format of the settings, see {@link ContactsManager#dateFormat}.
	 */
	static SimpleDateFormat dateFormat()
	{
		SimpleDateFormat format = new SimpleDateFormat(ContactsManager.dateFormat == null ? "yyyy-MM-dd" : ContactsManager.dateFormat, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}


	/**
	 * Queues the event row of the given type and date.
	 */
	static void writeEvent(RawContactEditor writer, long entryId, int type, Date date) throws IOException
	{
		ContentProviderOperation.Builder builder;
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
		builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		builder.withValue(Event.TYPE, type);
		builder.withValue(Event.START_DATE, dateFormat().format(date));
		writer.queue(builder);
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
			writeEvent(writer, entryId, Event.TYPE_BIRTHDAY, birthday);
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
		Date date = ((ModifiedItem) item).modifiedDate();
		if (date != null)
		{
			this.birthday = date;
			this.dirty = true;
		}
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		return matches(item) && birthday != null && birthday.equals(((ModifiedItem) item).modifiedDate());
	}


	@Override
	public String describe()
	{
		// the same identity as the vCard side's birthday
		return "org.dmfs.sync.entities.contacts.SyncBirthday";
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return ModifiedItem.class.isInstance(item);
	}


	@Override
	public Date modifiedDate()
	{
		return birthday;
	}
}
