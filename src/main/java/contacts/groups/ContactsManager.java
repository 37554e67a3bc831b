package contacts.groups;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.sync.log.Log2;
import org.dmfs.android.provider.addressbooks.AddressbookUris;
import org.dmfs.carddav.lib.StringResourceIds;

/**
 * Encapsulates the administrative tasks on the raw contacts, data rows and address books of an account.
 */
public class ContactsManager implements EditorFactory
{
	/**
	 * Batches that are full and wait to be executed.
	 */
	private List<BatchOperations> pendingBatches = new ArrayList<BatchOperations>();

	/**
	 * Receives new operations until it holds more than 80. Editors keep the batch they were given,
	 * so one editor's operations and back references never span two batches.
	 */
	private BatchOperations currentBatch;

	private final Account account;

	private final ContentResolver resolver;

	private final Context context;

	/**
	 * Static and overwritten by every construction, so the latest ContactsManager decides the
	 * value.
	 */
	public static String dateFormat;

	private final Uri rawContactsUri;
	private final Uri dataUri;
	private final Uri addressBookUri;

	/**
	 * Data table projection for devices below SDK 14.
	 */
	private static final String[] legacyProjection = { Data._ID, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6,
		Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15, Data.DATA_VERSION,
		Data.SYNC1, Data.SYNC2, Data.SYNC3, Data.SYNC4, Data.PHOTO_ID, Data.DISPLAY_NAME, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY, Data.MIMETYPE };

	/**
	 * Data.PHOTO_FILE_ID exists only from SDK 14 on. Older devices use legacyProjection instead.
	 */
	private final static String[] projection = { Data._ID, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
		Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15, Data.DATA_VERSION, Data.SYNC1,
		Data.SYNC2, Data.SYNC3, Data.SYNC4, Data.PHOTO_ID, Data.PHOTO_FILE_ID, Data.DISPLAY_NAME, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY,
		Data.MIMETYPE };

	private static final String[] projectionForSdk = Build.VERSION.SDK_INT >= 14 ? projection : legacyProjection;


	/**
	 * Construct a contacts manager for the given account.
	 * 
	 * @param context
	 *            The context to get the content resolver and the preferences from.
	 * @param account
	 *            The account whose contacts are managed.
	 */
	public ContactsManager(final Context context, final Account account)
	{
		this.account = account;

		this.context = context;
		resolver = this.context.getContentResolver();

		rawContactsUri = RawContacts.CONTENT_URI.buildUpon()
		// if we are taking care of the contact sync, it means we're our own sync adapter
			.appendQueryParameter(RawContacts.ACCOUNT_NAME, this.account.name)
			.appendQueryParameter(RawContacts.ACCOUNT_TYPE, this.account.type)
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

		dataUri = Data.CONTENT_URI.buildUpon()
		// if we are taking care of the contact sync, it means we're our own sync adapter
			.appendQueryParameter(RawContacts.ACCOUNT_NAME, this.account.name)
			.appendQueryParameter(RawContacts.ACCOUNT_TYPE, this.account.type)
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

		addressBookUri = AddressbookUris.AddressbooksUri.getAddressbooksUri(context.getString(org.dmfs.carddav.lib.StringResourceIds.addressbook_authority)).buildUpon()
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
			.appendQueryParameter(RawContacts.ACCOUNT_NAME, this.account.name)
			.appendQueryParameter(RawContacts.ACCOUNT_TYPE, this.account.type).build();

		currentBatch = new BatchOperations(resolver, "com.android.contacts");

		dateFormat = context.getSharedPreferences(context.getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE)
			.getString("date_format", context.getString(StringResourceIds.default_date_format));
	}


	/**
	 * Apply the given operations, retrying in smaller parts if that fails.
	 * 
	 * @param batch
	 * @param operations
	 */
	private void applyBatch(final BatchOperations batch, final List<ContentProviderOperation> operations)
	{
		// Returns early on an empty list, which also ends the recursion.
		if (operations.size() == 0)
		{
			return;
		}
		try
		{
			batch.setOperations(operations);
			batch.execute();
		}
		catch (SQLiteException e)
		{
			// Split point size / 4 * 2. For example, 10 operations split into 4 and 6, and 7 split
			// into 2 and 5. Both parts are smaller than the input for any size above 3, so the
			// recursion ends.
			if (operations.size() > 3)
			{
				Log2.debug("org.dmfs.contacts.ContactsManager", "aggregation failed, trying smaller set of " + operations.size() / 4 * 2 + " operations");
				// if there are more than 3 operations, we split the operations into 2/4's and retry
				applyBatch(batch, operations.subList(0, operations.size() / 4 * 2));
				applyBatch(batch, operations.subList(operations.size() / 4 * 2, operations.size()));
			}
			// with 3 or fewer operations the failure is ignored
		}
	}


	private BatchOperations nextBatch()
	{
		// The rollover only happens when an editor is created, so a batch can grow well past 80
		// operations.
		if (currentBatch.size() > 80)
		{
			pendingBatches.add(currentBatch);
			currentBatch = new BatchOperations(resolver, "com.android.contacts");
		}
		return currentBatch;
	}


	/**
	 * Returns an {@link RawContactEditor} object to remove, edit or add contact data.
	 */
	@Override
	public RawContactEditor createEditor()
	{
		return new RawContactEditor(account, nextBatch());
	}


	/**
	 * Creates an {@link RawContactEditor} for a specific raw contact.
	 * 
	 * @param id
	 *            the id of the raw contact to edit
	 * @return RawContactEditor
	 */
	@Override
	public RawContactEditor createEditorForId(long id)
	{
		return new RawContactEditor(account, id, nextBatch());
	}


	@Override
	public RawContactEditor createEditorForSource(String uri)
	{
		return new RawContactEditor(account, uri, nextBatch());

	}


	/**
	 * The id is appended to the address book URI, so it names an address book row.
	 */
	public void deleteRawContact(int rawContactId)
	{
		resolver.delete(ContentUris.withAppendedId(addressBookUri, rawContactId), null, null);
	}


	public void updateSyncVersion(int rawContactId, String syncVersion)
	{
		ContentValues values = new ContentValues(1);
		values.put("sync_version", syncVersion);
		resolver.update(ContentUris.withAppendedId(addressBookUri, rawContactId), values, null, null);
	}


	/**
	 * Visit every raw contact of the account that has a non-empty sync2 value.
	 * 
	 * @param visitor
	 */
	public void forEachRawContact(CursorVisitor visitor)
	{
		// rawContactsUri carries the account parameters, so only this account's raw contacts are
		// returned.
		Cursor c = resolver.query(rawContactsUri, new String[] { RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.SYNC1,
			RawContacts.SYNC2, RawContacts.DIRTY, RawContacts.STARRED, RawContacts.DELETED },
			RawContacts.SYNC2 + " not null AND " + RawContacts.SYNC2 + " != ''", null, null);

		if (c == null)
		{
			return;
		}
		try
		{
			while (c.moveToNext())
			{
				// The cursor is closed after the loop, so the visitor must not keep it.
				visitor.onRawContact(c);
			}
		}
		finally
		{
			c.close();
		}

	}


	/**
	 * Creates a new local address book.
	 * 
	 * @param source
	 *            The URI of the addressbook
	 * @param name
	 *            The name of the addressbook
	 * @param isPrimary
	 *            Whether the addressbook is the primary one
	 * @param synced
	 *            Whether the addressbook is synced and visible
	 */
	public void insertAccountSource(String source, String name, boolean isPrimary, boolean synced)
	{
		ContentValues values = new ContentValues(5);
		values.put("source", source);
		values.put("name", name);
		values.put("synced", synced ? 1 : 0);
		// Visibility always follows the synced flag.
		values.put("visible", synced ? 1 : 0);
		values.put("is_primary", isPrimary ? 1 : 0);
		resolver.insert(addressBookUri, values);
	}


	/**
	 * Returns true only if at least one row was visited. Returns false for no rows and also for a
	 * null cursor.
	 */
	@Override
	public boolean forEachData(long rawContactId, CursorVisitor visitor)
	{
		Cursor c = resolver.query(dataUri, projectionForSdk, Data.RAW_CONTACT_ID + "=?", new String[] { Long.toString(rawContactId) }, null);
		if (c == null)
		{
			return false;
		}
		try
		{
			if (c.moveToFirst())
			{
				do
				{
					visitor.onData(c);

				}
				while (c.moveToNext());
				return true;

			}
			else
			{
				return false;
			}
		}
		finally
		{
			c.close();
		}
	}


	/**
	 * Creates UIDs for all dirty contacts which don't have one yet and updates their group memberships.
	 */
	public void updateUids()
	{
		long startTime = System.currentTimeMillis();

		Cursor c = resolver.query(rawContactsUri, new String[] { RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.SYNC1, RawContacts.SYNC2,
			RawContacts.DIRTY, RawContacts.DELETED }, RawContacts.DELETED + "=0 and " + RawContacts.DIRTY + "=1", null, null);
		Map<Long, String> idToUid = null;
		if (c != null)
		{
			idToUid = new HashMap<Long, String>();
			try
			{
				String uid;
				ContentValues values = new ContentValues();
				ContentValues values4 = new ContentValues();

				while (c.moveToNext())
				{

					Long id = c.getLong(0);
					String sourceId = c.getString(1);
					if (!TextUtils.isEmpty(sourceId))
					{
						try
						{
							// the source id is a Base64 encoded URL
							sourceId = new String(Base64.decode(sourceId, Base64.URL_SAFE | Base64.NO_WRAP));
							// Only decoded sources starting with "http" count, which also covers
							// https. Anything else, or a decode failure, is treated as no source.
							if (!sourceId.startsWith("http"))
							{
								sourceId = null;
							}
						}
						catch (Exception e)
						{
							sourceId = null;
						}
					}
					uid = c.getString(3);

					if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(uid))
					{
						// update the id
						uid = UUID.randomUUID().toString();

						// The ContentValues objects are reused across rows. put() replaces the
						// single key each time.
						values.put(RawContacts.SYNC2, uid);

						int n = resolver.update(ContentUris.withAppendedId(rawContactsUri, id), values, null, null);
						Log2.debug("org.dmfs.contacts.ContactsManager", "setting uid " + uid + " for " + n + "contacts");
						// update the memberships
						values4.put(Data.SYNC4, uid);
						n = resolver.update(dataUri, values4, RawContacts.Data.RAW_CONTACT_ID + "=" + id + " and " + Data.MIMETYPE + "=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE });
						Log2.debug("org.dmfs.contacts.ContactsManager", "updated memberships: " + n);
					}
					else
					{
						idToUid.put(id, uid);
					}
				}
			}
			finally
			{
				c.close();
			}

			// get all group membership entries where group membership uid is null or empty
			c = resolver.query(dataUri, new String[] { Data._ID,

			RawContacts.Data.RAW_CONTACT_ID, Data.SYNC4 }, Data.MIMETYPE + "=? and (" + Data.SYNC4 + " is null or " + Data.SYNC4 + "=?)", new String[] { GroupMembership.CONTENT_ITEM_TYPE, "" }, null);

			if (c == null)
			{
				Log2.debug("org.dmfs.contacts.ContactsManager", "c2 = null; time to update uids: " + (System.currentTimeMillis() - startTime) + " ms");
				return;
			}
			try
			{
				ContentValues values = new ContentValues();

				while (c.moveToNext())
				{
					Long id = c.getLong(0);
					Long refId = c.getLong(1);
					// Only contacts seen in the first pass with both a valid source and a uid are
					// in the map. Memberships of other raw contacts are left unchanged.
					if (idToUid.containsKey(refId))
					{
						// update the memberships
						values.put(Data.SYNC4, idToUid.get(refId));
						int n = resolver.update(dataUri, values, Data._ID + "=" + id + " and " + Data.MIMETYPE + "=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE });
						Log2.debug("org.dmfs.contacts.ContactsManager", "updated memberships: " + n);
					}
				}
			}
			finally
			{
				c.close();
			}
		}
		Log2.debug("org.dmfs.contacts.ContactsManager", "time to update uids: " + (System.currentTimeMillis() - startTime) + " ms");
	}


	/**
	 * Updates the source of the address book with the given id.
	 * 
	 * @param rawContactId
	 *            The id of the address book that should be updated.
	 * @param source
	 *            The new source to set it to.
	 */
	public void updateSource(int rawContactId, String source)
	{
		ContentValues values = new ContentValues(1);
		values.put("source", source);
		resolver.update(ContentUris.withAppendedId(addressBookUri, rawContactId), values, null, null);
	}


	/**
	 * Flush all pending batch entries.
	 */
	public void flushAll()
	{
		// first drain existing batches
		for (BatchOperations batch : pendingBatches)
		{
			batch.execute();
		}
		pendingBatches.clear();
		// then flush the current batch
		currentBatch.execute();
	}


	/**
	 * Get all the known address books of the account associated with this ContactsManager.
	 * 
	 * @return A ContactCursor wrapping a cursor with all the known address books.
	 */
	public ContactCursor querySources()
	{
		return new ContactCursor(resolver.query(addressBookUri, null, null, null, null));
	}


	/**
	 * Enables aggregation for all contacts.
	 */
	public void enableAggregation()
	{
		long starttime = System.currentTimeMillis();

		// An AGGREGATION_MODE of 0 is AGGREGATION_MODE_DEFAULT, so only contacts whose aggregation
		// is not default are selected.
		Cursor c = resolver.query(rawContactsUri, new String[] { RawContacts._ID }, RawContacts.ACCOUNT_NAME + "=? and " + RawContacts.ACCOUNT_TYPE + "=? " + " and " + RawContacts.AGGREGATION_MODE + "!=0", new String[] { account.name, account.type }, null);
		if (c == null)
		{
			return;
		}
		int contacts;
		try
		{
			BatchOperations tmpBatch = new BatchOperations(resolver, "com.android.contacts");
			ContentValues aggregation = new ContentValues(1);
			aggregation.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT);
			ContentValues nameSyncFlag = new ContentValues(1);
			nameSyncFlag.put(Data.SYNC4, 1);
			List<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1000);

			for (contacts = 0; c.moveToNext(); ++contacts)
			{
				long id = c.getLong(0);
				// Yielding is allowed only on every 20th contact's first operation.
				operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(rawContactsUri, id)).withValues(aggregation).withYieldAllowed(contacts % 20 == 0).build());
				// Also sets SYNC4 to 1 on the contact's structured name row.
				operations.add(ContentProviderOperation.newUpdate(dataUri).withValues(nameSyncFlag).withSelection(Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?", new String[] { Long.toString(id), StructuredName.CONTENT_ITEM_TYPE }).build());
				// Two operations are added per contact, so a chunk is applied after contact 501,
				// when the list holds 1002 operations.
				if (operations.size() > 1000)
				{
					applyBatch(tmpBatch, operations);
					operations.clear();
				}
			}
			// Applies the remainder. applyBatch returns at once if the list is empty.
			applyBatch(tmpBatch, operations);
		}
		finally
		{
			c.close();
		}
		Log2.debug("org.dmfs.contacts.ContactsManager", "enabled aggregation for " + contacts + " contacts in " + (System.currentTimeMillis() - starttime) + " ms");
	}

}
