package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.DescribedItem;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's organization details.
 */
public class OrganizationEntity extends BaseEntity implements DescribedItem
{

	/**
	 * The name of the organization.
	 */
	private String company;

	/**
	 * The title within the organization, stored in the department column.
	 */
	private String title;


	/**
	 * Create a new instance of {@link OrganizationEntity}.
	 */
	public OrganizationEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.MIMETYPE));
		if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization._ID));
			this.company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
			// The title is read from the department column and written back there.
			this.title = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
		}
		else
		{
			throw new IOException("can not load contact");
		}
	}


	/**
	 * Create a new instance of {@link OrganizationEntity}.
	 * 
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public OrganizationEntity(Item item) throws Exception
	{
		super(item);
	}


	/**
	 * brief carries the company and detail the title.
	 */
	@Override
	public String brief()
	{
		return this.company;
	}


	@Override
	public String detail()
	{
		return this.title;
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
		// Deletion blanks company and department on the existing row instead of removing the row.
		if (this.deleted)
		{
			// remove all org fields
			builder = writer.getOrCreateBuilder(entryId, Organization.CONTENT_ITEM_TYPE);
			builder.withValue(Organization.COMPANY, "");
			builder.withValue(Organization.DEPARTMENT, "");
			writer.queue(builder);

			this.deleted = false;
		}
		else
		{
			if (this.entryId == -1)
			{
				// save new entry
				builder = writer.getOrCreateRawBuilder(Organization.CONTENT_ITEM_TYPE);
			}
			else if (this.entryId == -2)
			{
				throw new IOException("can not update new entry");
			}
			else
			{
				// update existing entry
				builder = writer.getOrCreateBuilder(entryId, Organization.CONTENT_ITEM_TYPE);
			}

			builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			builder.withValue(Organization.COMPANY, this.company);
			builder.withValue(Organization.DEPARTMENT, this.title);
			// The type is always written as TYPE_WORK, whatever the row held before.
			builder.withValue(Organization.TYPE, Organization.TYPE_WORK);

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
		DescribedItem organizationItem = (DescribedItem) item;
		this.company = organizationItem.brief();
		this.title = organizationItem.detail();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// describe is a constant, so any compatible item matches. Relation requires the same
		// company and title, where null equals null under TextUtils.equals.
		return matches(item) && TextUtils.equals(this.company, ((DescribedItem) item).brief())
				&& TextUtils.equals(this.title, ((DescribedItem) item).detail());
	}


	@Override
	public String describe()
	{
		return "org.dmfs.sync.entities.contacts.SyncOrganization";
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return DescribedItem.class.isInstance(item);
	}

}
