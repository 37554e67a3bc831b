package contacts.sync.entity;

import android.content.ContentProviderOperation;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;

import java.io.IOException;

/**
 * An abstract base for contact data entities that write a single data row.
 *
 */
public abstract class DataRowEntity extends BaseEntity
{

	protected DataRowEntity()
	{
		super();
	}


	protected DataRowEntity(Item item) throws Exception
	{
		super(item);
	}


	/**
	 * Adds the mime type and values of the data row to the given builder.
	 */
	abstract protected void writeValues(ContentProviderOperation.Builder builder);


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
			writeValues(builder);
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
}
