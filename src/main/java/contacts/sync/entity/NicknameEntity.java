package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.Data;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.LocatedItem;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's nickname.
 *
 */
public class NicknameEntity extends BaseEntity implements LocatedItem
{

	/**
	 * The nickname of the contact.
	 */
	private String nickname;



	/**
	 * Create a new instance of {@link NicknameEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public NicknameEntity(Cursor cursor) throws IOException
	{
		super();

		String mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.MIMETYPE));
		if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime))
		{
			int type = cursor.getInt(cursor.getColumnIndex(Nickname.TYPE));

			// Only default-type nicknames are loaded. Other types are rejected with an
			// IOException.
			if(type == Nickname.TYPE_DEFAULT){
				this.entryId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname._ID));
				this.nickname = cursor.getString(cursor.getColumnIndex(Nickname.DATA));
			}else{
				throw new IOException("Type is not Nickname");
			}
		}
		else
		{
			throw new IOException("can not load contact");
		}
	}


	/**
	 * Create a new instance of {@link NicknameEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public NicknameEntity(Item item) throws Exception
	{
		super(item);
	}

	/**
	 * location carries the nickname.
	 */
	@Override
	public String location() {
		return nickname;
	}

	@Override
	public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException {
		if (!this.dirty && !this.deleted)
		{
			// return false if the dataset isn't dirty
			return false;
		}

		ContentProviderOperation.Builder builder;

		if (this.deleted)
		{
			// delete existing entry
			writer.deleteDataRow(entryId);
			this.deleted = false;
		}
		else
		{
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

			builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
			builder.withValue(Nickname.DATA1, this.nickname);
			// The type is always written as TYPE_DEFAULT, the only type the cursor constructor
			// accepts.
			builder.withValue(Nickname.DATA2, Nickname.TYPE_DEFAULT);


			writer.queue(builder);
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

		LocatedItem nicknameItem = (LocatedItem) item;

		this.nickname = nicknameItem.location();
		this.dirty = true;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception {
		// A nickname has no data beyond its text, which describe already covers.
		return matches(item);
	}

	@Override
	public String describe() {
		// The nickname text is the identity key, so a changed nickname no longer matches its old
		// entity.
		return "org.dmfs.sync.entities.contacts.SyncNickname:" + this.nickname;
	}

	@Override
	protected boolean isCompatible(Item item) {
		return LocatedItem.class.isInstance(item);
	}

}
