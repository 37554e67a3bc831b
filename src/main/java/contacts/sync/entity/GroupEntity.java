package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;

import contacts.groups.GroupCategories;
import app.sync.log.Log2;
import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.CodedItem;

import java.io.IOException;

/**
 * A contact data entity that represents an entry in a contact's group memberships.
 * 
 * 
 */
public class GroupEntity extends BaseEntity implements CodedItem
{

	private String category;


	/**
	 * Create a new instance of {@link GroupEntity} from a {@link Cursor}.
	 * 
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public GroupEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE));
		if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership._ID));

			// Resolves the group row id to a category name. Null means the group is not a category
			// group, and the row is rejected.
			this.category = GroupCategories.getCategory(cursor.getLong(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID)),
					"categories");
			if (this.category == null)
			{
				// only category groups are supported
				throw new IOException("not a category: " + cursor.getString(cursor.getColumnIndex(Data.SYNC3)));
			}
		}
		else
		{
			throw new IOException("can not load group");
		}
	}


	/**
	 * Create a new instance of {@link GroupEntity} from an {@link Item}.
	 * 
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public GroupEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public String code()
	{
		return this.category;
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
			writer.deleteDataRow(this.entryId);

			// Deletion clears both flags and returns at once.
			this.deleted = false;
			this.dirty = false;

			return true;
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

			// If the group id can't be found, only a warning is logged and nothing is queued.
			// Dirty is still cleared and true returned, so the membership is not tried again until
			// it is marked dirty.
			try
			{
				builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
				builder.withValue(GroupMembership.GROUP_ROW_ID, GroupCategories.instance().getGroupId(this.category,
						"categories"));
				// SYNC3 tags the row as a category membership.
				builder.withValue(Data.SYNC3, "categories");
				writer.queue(builder);
			}
			catch (IllegalStateException e)
			{
				Log2.warn("org.dmfs.contacts.entity.ContactGroup",
						String.format("Could not determine group id of group %s, ignoring this group for now", this.category), e);
			}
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
		this.category = ((CodedItem) item).code();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// A membership has no data beyond its category, which describe already covers.
		return matches(item);
	}


	@Override
	public String describe()
	{
		// Upper-casing makes category matching ignore case, e.g. "Work" and "WORK" give the same
		// key.
		return "org.dmfs.sync.entities.contacts.SyncGroup:" + this.category.toUpperCase();
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return item instanceof CodedItem;
	}
}
