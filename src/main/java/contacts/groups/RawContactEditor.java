/*
 * Collects content provider operations for one raw contact into a shared batch without executing
 * them. The target row is found by rawContactId for an existing row, or by backReference, the
 * batch index of an insert or update whose result id later operations use. sourceId is used only
 * by update. Builders are kept per field name, so repeated edits to a field reuse one builder.
 * queue adds that builder's operation once and replaces it in place on later calls. For a new
 * contact, insertRawContact must come before newDataInsertBuilder, which throws otherwise.
 */
package contacts.groups;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.sync.log.Log2;

public class RawContactEditor
{

	/**
	 * resultIndex stays -1 until the builder is first queued; after that it is the batch index of
	 * its operation.
	 */
	private class PendingOperation
	{
		public Builder builder;
		public int resultIndex;
	}

	private final BatchOperations batch;

	private final Account account;

	private final long rawContactId;

	private final Uri rawContactsUri;

	private final Uri dataUri;

	/**
	 * -1 means no raw contact insert or update has been added to the batch yet.
	 */
	private int backReference = -1;

	private String sourceId = null;

	private final Map<String, PendingOperation> pendingOperations = new HashMap<String, RawContactEditor.PendingOperation>();


	protected RawContactEditor(Account account, long rawContactId, BatchOperations batch)
	{
		this.batch = batch;
		this.account = account;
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
		this.rawContactId = rawContactId;
	}


	protected RawContactEditor(Account account, BatchOperations batch)
	{
		this(account, -1, batch);
	}


	public RawContactEditor(Account account, String sourceUri, BatchOperations batch)
	{
		this(account, -1, batch);
		sourceId = sourceUri;
	}


	/**
	 * Add a pending item operation to add a particular field. If a builder of this type, for this field is already pending, it will not be added again.
	 */
	private void addPending(String field, Builder builder)
	{
		// The first builder for a field wins; later builders for the same field are dropped.
		if (!pendingOperations.containsKey(field))
		{
			PendingOperation pendingOperation = new PendingOperation();
			pendingOperation.builder = builder;
			pendingOperation.resultIndex = -1;
			pendingOperations.put(field, pendingOperation);
		}
	}


	private PendingOperation findPending(ContentProviderOperation.Builder builder)
	{
		for (String key : pendingOperations.keySet())
		{
			// Compares by identity, so only the exact builder object handed out earlier matches.
			if (pendingOperations.get(key).builder == builder)
			{
				return pendingOperations.get(key);
			}
		}
		return null;
	}


	private final Uri dataUriForId(long id)
	{
		return Data.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
			.appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").appendEncodedPath(String.valueOf(id)).build();
	}


	public Builder getOrCreateBuilder(long data_id, String field) throws IOException
	{
		// A pending builder for the field is returned even if data_id differs from the one it was
		// made for.
		if (pendingOperations.containsKey(field))
		{
			return pendingOperations.get(field).builder;
		}
		// A data_id of -1 means the row does not exist yet, so an insert is built instead of an
		// update.
		if (data_id != -1)
		{
			Builder builder = newDataUpdateBuilder(data_id);
			addPending(field, builder);
			return builder;
		}
		Builder builder = newDataInsertBuilder();
		addPending(field, builder);
		return builder;
	}


	public Builder getOrCreateRawBuilder(String field) throws IOException
	{
		if (pendingOperations.containsKey(field))
		{
			return pendingOperations.get(field).builder;
		}
		Builder builder = newDataInsertBuilder();
		addPending(field, builder);
		return builder;
	}


	/**
	 * Delete raw contact.
	 * 
	 * @throws IOException
	 */
	public void delete() throws IOException
	{
		Builder builder = null;
		// An existing id takes precedence; only sourceId set, with no id and no back reference,
		// throws.
		if (rawContactId != -1)
		{
			builder = ContentProviderOperation.newDelete(RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
				.appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
				.appendEncodedPath(String.valueOf(rawContactId)).build());
			builder.withYieldAllowed(true);
		}
		else if (backReference != -1)
		{
			builder = ContentProviderOperation.newDelete(rawContactsUri);
			builder.withYieldAllowed(true);
			// The "-1" is replaced at execution by the id produced by the operation at
			// backReference. For example, if the insert sits at batch index 5, the delete selects
			// the row with the id that insert returned.
			builder.withSelection(RawContacts._ID + "=?", new String[] { "-1" });
			builder.withSelectionBackReference(0, backReference);
		}
		else
		{
			throw new IOException("No contact to update set!");
		}
		batch.add(builder.build());
	}


	public void deleteDataRow(long dataId)
	{
		// Added to the batch at once and not tracked as pending, so it cannot be replaced later.
		Builder builder = ContentProviderOperation.newDelete(dataUriForId(dataId));
		batch.add(builder.build());
	}


	/**
	 * Queue an item operation. If a similar builder is pending, this will modify that one, instead.
	 * 
	 * @param builder
	 */
	public void queue(Builder builder)
	{
		PendingOperation pending = findPending(builder);
		if (pending != null)
		{
			// First queue: if the batch holds 7 operations, this one goes to index 7. Later calls
			// rebuild the builder and overwrite index 7, so edits made after queuing still take
			// effect.
			if (pending.resultIndex == -1)
			{
				pending.resultIndex = batch.size();
				batch.add(pending.builder.build());
			}
			else
			{
				batch.setOperation(pending.resultIndex, pending.builder.build());
			}
		}
		else
		{
			// Builders not handed out by this editor are added anew on every call.
			batch.add(builder.build());
		}
	}


	/**
	 * Insert a RawContact for the given account.
	 * 
	 * @throws IOException
	 */
	protected void insertRawContact(String uri, String contentId, String vcardEtag, boolean manual)
		throws IOException
	{
		// Only one raw contact may be targeted per editor, and an existing id also counts.
		if (rawContactId != -1 || backReference != -1)
		{
			throw new IOException("reference already set");
		}

		Builder builder = ContentProviderOperation.newInsert(rawContactsUri).withYieldAllowed(true);

		builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
		builder.withValue(RawContacts.ACCOUNT_NAME, account.name);

		// sourceId is set from uri
		builder.withValue(RawContacts.SOURCE_ID, Base64.encodeToString(uri.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));

		builder.withValue(RawContacts.SYNC1, contentId);

		if (!TextUtils.isEmpty(vcardEtag))
		{
			builder.withValue(RawContacts.SYNC2, vcardEtag);
		}

		// aggregation is suspended unless requested
		builder.withValue(RawContacts.AGGREGATION_MODE, manual ? RawContacts.AGGREGATION_MODE_DEFAULT
			: RawContacts.AGGREGATION_MODE_SUSPENDED);
		batch.add(builder.build());

		// This is the index of the insert just added. For example, with 3 operations already in
		// the batch, backReference becomes 3.
		backReference = batch.size() - 1;

		Log2.debug("org.dmfs.contacts.ContactEditor",
			"create in db " + (uri == null ? null : uri.substring(uri.lastIndexOf('/') + 1)));
	}


	public Builder newDataInsertBuilder() throws IOException
	{
		Builder builder = ContentProviderOperation.newInsert(dataUri);
		// An existing id is preferred over the back reference to a queued insert.
		if (rawContactId != -1)
		{
			builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
		}
		else if (backReference != -1)
		{
			builder.withValueBackReference(Data.RAW_CONTACT_ID, backReference);
		}
		else
		{
			throw new IOException("No contact to update set!");
		}
		return builder;
	}


	public Builder newDataUpdateBuilder(long data_id)
	{
		// Has no precondition on the target contact, because the data row is addressed by its own
		// id.
		Builder builder = ContentProviderOperation.newUpdate(dataUriForId(data_id));
		return builder;
	}


	/**
	 * Un delete and update a raw contact.
	 */
	public void update(String uri, String contentId, String vcardEtag, boolean manual) throws IOException
	{
		Builder builder = null;
		if (rawContactId != -1)
		{
			builder = ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
				.appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
				.appendEncodedPath(String.valueOf(rawContactId)).build());
			builder.withYieldAllowed(true);
			String c = uri == null ? null : uri.substring(uri.lastIndexOf('/') + 1);
			Log2.debug("org.dmfs.contacts.ContactEditor", "update by id " + rawContactId + " " + c);
			// This is the index the update takes when it is added at the end of this method.
			backReference = batch.size();
		}
		else if (backReference != -1)
		{
			builder = ContentProviderOperation.newUpdate(rawContactsUri);
			builder.withYieldAllowed(true);
			Log2.debug("org.dmfs.contacts.ContactEditor", "update by backref");
			builder.withSelection(RawContacts._ID + "=?", new String[] { "-1" });
			builder.withSelectionBackReference(0, backReference);
		}
		else if (!TextUtils.isEmpty(sourceId))
		{
			builder = ContentProviderOperation.newUpdate(rawContactsUri);
			builder.withYieldAllowed(true);
			Log2.debug("org.dmfs.contacts.ContactEditor", "update by source");
			builder.withSelection(RawContacts.SOURCE_ID + "=?", new String[] { sourceId });
		}
		else
		{
			throw new IOException("No contact to update set!");
		}

		// sourceId is set from uri
		if (!TextUtils.isEmpty(uri))
		{
			builder.withValue(RawContacts.SOURCE_ID, Base64.encodeToString(uri.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
		}
		if (!TextUtils.isEmpty(contentId))
		{
			builder.withValue(RawContacts.SYNC1, contentId);
		}
		if (!TextUtils.isEmpty(vcardEtag))
		{
			builder.withValue(RawContacts.SYNC2, vcardEtag);
		}
		// cleanup the dirty flag and the deleted flag
		builder.withValue(RawContacts.DIRTY, 0);
		// aggregation is suspended unless requested
		builder.withValue(RawContacts.AGGREGATION_MODE, manual ? RawContacts.AGGREGATION_MODE_DEFAULT
			: RawContacts.AGGREGATION_MODE_SUSPENDED);
		builder.withValue(RawContacts.DELETED, 0);

		batch.add(builder.build());
	}

}
