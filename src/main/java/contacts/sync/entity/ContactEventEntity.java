package contacts.sync.entity;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;

import app.visit.entity.property.ModifiedItem;
import h.a.x.entity.Item;

import java.io.IOException;
import java.util.Date;

/**
 * A contact data entity that represents a contact's birthday.
 *
 */
public class ContactEventEntity extends EventEntity implements ModifiedItem
{

	/**
	 * Create a new instance of {@link ContactEventEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public ContactEventEntity(Cursor cursor) throws IOException
	{
		super(cursor, Event.TYPE_BIRTHDAY, "not a birthday");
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
		super(item, Event.TYPE_BIRTHDAY);
	}


	@Override
	protected Date dateOf(Item item)
	{
		return ((ModifiedItem) item).modifiedDate();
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
		return date;
	}
}
