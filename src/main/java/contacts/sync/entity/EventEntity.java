package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import contacts.groups.ContactsManager;
import h.a.x.entity.Item;
import org.dmfs.norvavo.vcard.VCardDateFormats;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An abstract base for contact data entities that represent an event row of one type.
 *
 */
public abstract class EventEntity extends DataRowEntity
{

	/**
	 * The event type.
	 */
	private final int type;

	/**
	 * The event date (midnight UTC).
	 */
	protected Date date;


	/**
	 * Create a new instance of {@link EventEntity} from an event row of the given type.
	 */
	protected EventEntity(Cursor cursor, int type, String error) throws IOException
	{
		super();

		if (!Event.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE)))
			|| cursor.getInt(cursor.getColumnIndex(Event.TYPE)) != type)
		{
			throw new IOException(error);
		}
		this.type = type;
		this.entryId = cursor.getLong(cursor.getColumnIndex(Data._ID));
		this.date = parseDate(cursor.getString(cursor.getColumnIndex(Event.START_DATE)));
	}


	/**
	 * Create a new instance of {@link EventEntity} of the given type from an {@link Item}.
	 */
	protected EventEntity(Item item, int type) throws Exception
	{
		super(item);
		this.type = type;
	}


	/**
	 * Returns the date of the given compatible {@link Item}.
	 */
	abstract protected Date dateOf(Item item);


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


	@Override
	protected void writeValues(ContentProviderOperation.Builder builder)
	{
		builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		builder.withValue(Event.TYPE, type);
		builder.withValue(Event.START_DATE, dateFormat().format(date));
	}


	@Override
	public void attach(Item item)
	{
		// a missing date leaves the entity unchanged
		Date date = dateOf(item);
		if (date != null)
		{
			this.date = date;
			this.dirty = true;
		}
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		return matches(item) && date != null && date.equals(dateOf(item));
	}
}
