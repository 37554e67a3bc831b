package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.IdentifiedItem;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's note.
 *
 */
public class NoteEntity extends BaseEntity implements IdentifiedItem
{

	/**
	* The note.
	*/
	private String text;


	/**
	 * Create a new instance of {@link NoteEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public NoteEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.MIMETYPE));
		if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime))
		{
			this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note._ID));

			this.text = cursor.getString(cursor.getColumnIndex(Note.NOTE));
		}
		else
		{
			throw new IOException("can not load contact");
		}
	}


	/**
	 * Create a new instance of {@link NoteEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public NoteEntity(Item item) throws Exception
	{
		super(item);
	}


	/**
	 * identifier carries the note text.
	 */
	@Override
	public String identifier() {
		return this.text;
	}

	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException {
		if (!this.dirty && !this.deleted)
		{
			// return false if the dataset isn't dirty
			return false;
		}

		ContentProviderOperation.Builder builder1;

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
				builder1 = writer.newDataInsertBuilder();
			}
			else if (this.entryId == -2)
			{
				throw new IOException("can not update new entry");
			}
			else
			{
				// update existing entry
				builder1 = writer.newDataUpdateBuilder(this.entryId);
			}

			builder1.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			builder1.withValue(Note.NOTE, this.text);

			writer.queue(builder1);
		}

		this.dirty = false;
		return true;
	}

	@Override
	public boolean matches(Item item) throws Exception {
		return isCompatible(item) && describe().equals(item.describe());
	}

	@Override
	public void attach(Item item) {
		this.text = ((IdentifiedItem) item).identifier();
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// describe is a constant, so any two notes match. The text comparison decides whether they
		// are related.
		return matches(item) && TextUtils.equals(this.text, ((IdentifiedItem) item).identifier());
	}


	@Override
	public String describe()
	{
		// Constant key, so matching depends only on isCompatible.
		return "org.dmfs.sync.entities.contacts.SyncNote";
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		return IdentifiedItem.class.isInstance(item);
	}

}
