package contacts.sync.entity;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;

import app.visit.entity.property.DatedItem;
import h.a.x.entity.Item;

import java.io.IOException;
import java.util.Date;

/**
 * A contact data entity that represents a contact's anniversary.
 *
 */
public class DatedEventEntity extends EventEntity implements DatedItem
{

	/**
	 * Create a new instance of {@link DatedEventEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public DatedEventEntity(Cursor cursor) throws IOException
	{
		super(cursor, Event.TYPE_ANNIVERSARY, "not an anniversary");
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
		super(item, Event.TYPE_ANNIVERSARY);
	}


	@Override
	protected Date dateOf(Item item)
	{
		return ((DatedItem) item).createdDate();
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
