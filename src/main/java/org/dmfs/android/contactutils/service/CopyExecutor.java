package org.dmfs.android.contactutils.service;

import static app.sync.contacts.ContactSyncSetup.savePreference;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sync.batch.BatchItem;
import app.sync.batch.BatchIterator;
import app.sync.batch.BatchProcessor;
import app.sync.contacts.ContactPhotoCopier;
import app.sync.contacts.RawContactOps;
import app.sync.model.CopiedContact;
import app.sync.model.CopiedContactStore;

/**
 * BatchProcessor that will copy contacts from a copy store to the destination account. It copies the contact data and merges contacts of the same group.
 */
public class CopyExecutor extends BatchProcessor
{

	/**
	 * Tag passed with status messages.
	 */
	private final static String TAG = "ContactCopyExecutor";

	/**
	 * The database that contains all the copied records.
	 */
	private CopiedContactStore database;

	/**
	 * The data helper for handling operations on the android data provider.
	 */
	private RawContactOps dataHelper;

	/**
	 * Copies contact photos.
	 */
	private ContactPhotoCopier contactHelper;

	/**
	 * The resolver the batch operations are applied with.
	 */
	private ContentResolver contentResolver;

	/**
	 * The listener that will be called by this executor.
	 */
	private CopyExecutorListener listener;

	public CopyExecutor(Context context, BatchIterator items, CopyExecutorListener listener)
	{
		super(items);
		contactHelper = new ContactPhotoCopier(context);
		dataHelper = new RawContactOps(context);
		contentResolver = context.getContentResolver();
		database = new CopiedContactStore(context);
		this.listener = listener;
	}

	/**
	 * Copies a batch of contacts that belong to the same group. If no destination raw contact exists yet, a new one is inserted and joined with the group.
	 * Then the changed data rows are inserted, the contact photo is copied and all contacts of the batch are marked as copied in the copy store.
	 * 
	 * @param batch
	 *            The batch of contacts that belong to the same group.
	 * @return
	 *         <p>
	 *         Always false.
	 *         </p>
	 */
	private boolean processBatch(CopiedContact[] batch)
	{
		try
		{
			// The whole batch shares one merge group. The first record's destination raw id stands
			// for all of them.
			Long existingRawContactId = getRawContactId(batch);
			Long groupId = getGroupId(batch);

			// This map is passed to every buildInsertOperation call. It names Photo with its PHOTO
			// column and GroupMembership with no column.
			Map<String, String> maxValues = new HashMap<String, String>(2);
			maxValues.put(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO);
			maxValues.put(GroupMembership.CONTENT_ITEM_TYPE, null);

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			Long newRawContactId = null;

			// Only changed contacts have data rows copied. Every record of the batch is still
			// marked copied below.
			CopiedContact[] changedContacts = dataHelper.findChangedRawContacts(batch, existingRawContactId);

			if (changedContacts != null && changedContacts.length > 0)
			{
				// The destination id is re-read from the first changed contact, which may differ
				// from the first record of the batch.
				existingRawContactId = getRawContactId(changedContacts);
				Integer rawContactInsertIndex = null;

				boolean isNewRawContact = existingRawContactId == null;

				/*
				 * Start inserting data records.
				 */
				Map<String, List<ContentValues>> existingRecords = null;
				if (isNewRawContact)
				{
					ContentProviderOperation rawContactOp = RawContactOps.buildRawContactInsert(changedContacts);
					if (rawContactOp != null)
					{
						ops.add(rawContactOp);
						// Join the new raw contact with the group of the copied contact.
						rawContactInsertIndex = ops.size() - 1;
						ContentProviderOperation aggregationOp = RawContactOps.buildSetAggregationException(groupId, rawContactInsertIndex);
						if (aggregationOp != null)
						{
							ops.add(aggregationOp);
						}
					}
				}
				else
				{
					existingRecords = dataHelper.loadEntityData(existingRawContactId);
				}

				Cursor dataCursor = dataHelper.queryEntitiesByIds(changedContacts);
				if (dataCursor != null)
				{
					try
					{
					while (dataCursor.moveToNext())
					{
						ContentProviderOperation op = null;
						if (isNewRawContact)
						{
							op = RawContactOps.buildInsertOperation(dataCursor, maxValues, existingRawContactId, rawContactInsertIndex);
						}
						else
						{
							// For an existing raw contact, only rows not already in
							// existingRecords are inserted, so a rerun adds no duplicates.
							if (existingRecords != null && RawContactOps.isNewData(dataCursor, existingRecords))
							{
								op = RawContactOps.buildInsertOperation(dataCursor, maxValues, existingRawContactId, null);
							}
						}

						// If we have an operation we can add it to the list.
						if (op != null)
						{
							ops.add(op);
						}
					}

					}
					finally
					{
						dataCursor.close();
					}
				}

				ContentProviderResult[] results = null;
				try
				{
					// All operations go in one batch, because back-references to
					// rawContactInsertIndex only resolve within the same batch.
					results = contentResolver.applyBatch("com.android.contacts", ops);
					if (results != null && rawContactInsertIndex != null)
					{
						newRawContactId = toRawContactId(results[rawContactInsertIndex]);
					}
					else
					{
						// With no raw contact insert, or a null result, the existing destination
						// id is kept.
						newRawContactId = existingRawContactId;
					}
				}
				catch (RemoteException e)
				{
					// On either failure the photo copy and marking below are skipped, so no
					// record of the batch is marked copied.
					e.printStackTrace();
					return false;
				}
				catch (OperationApplicationException e)
				{
					e.printStackTrace();
					return false;
				}

				/*
				 * Copy contact photos until one copy succeeds.
				 */
				database.open();
				// Photo copying stops after the first contact whose photo copies successfully.
				boolean mustCopyPhoto = true;

				for (CopiedContact c : changedContacts)
				{
					if (mustCopyPhoto)
					{
						mustCopyPhoto = !contactHelper.copyContactPhoto(c.srcContactId, newRawContactId, c.overridePhoto);
					}
				}

				database.close();
			}

			/*
			 * Now update the database. Mark all source contacts of this batch as copied to the destination raw contact.
			 */
			database.open();
			// Every record of the batch is marked, changed or not. The version comes from the
			// matching changed contact, or is null.
			for (int i = 0; i < batch.length; i++)
			{
				CopiedContact srcRecord = batch[i];
				Integer version = null;

				for (CopiedContact c : changedContacts)
				{
					// A match needs the same source raw id and the same destination account name
					// and type. The last match wins.
					if (srcRecord.srcRawId == c.srcRawId && TextUtils.equals(srcRecord.destAccountName, c.destAccountName)
							&& TextUtils.equals(srcRecord.destAccountType, c.destAccountType))
					{
						version = c.srcRawVersion;
					}
				}

				database.markCopied(srcRecord.srcRawId, srcRecord.destAccountName, srcRecord.destAccountType, newRawContactId != null ? newRawContactId
						: existingRawContactId, true, version);
			}
			database.close();

			if (listener != null)
			{
				listener.onContactsCopied(batch.length);
			}

			savePreference(TAG, "copied batch");
		}
		catch (IllegalStateException e)
		{
			// The rest of this batch is abandoned. Operations already applied stay applied, and no
			// record of the batch is marked copied.
			savePreference(TAG, "Database was modified. Contact copy failed. Move to next batch.");
			return false;
		}

		return false;
	}

	/**
	 * Try to get the ID of the raw contact to use as destination.
	 * 
	 * 
	 * @param batch
	 *            The list of contacts that belong to the same group.
	 * @return
	 *         <p>
	 *         The ID if the destination RawContact or null if no destination RawContact was found.
	 *         </p>
	 */
	private Long getRawContactId(CopiedContact[] batch)
	{
		if (batch == null || batch.length <= 0)
		{
			return null;
		}
		CopiedContact first = batch[0];
		return first != null ? first.destRawId : null;
	}

	/**
	 * @param batch
	 *            The list of contacts that belong to the same group.
	 * @return
	 *         <p>
	 *         The group ID.
	 *         </p>
	 */
	private Long getGroupId(CopiedContact[] batch)
	{
		// readBatch never returns an empty array, so batch[0] exists here.
		CopiedContact first = batch[0];
		return first != null ? first.mergeId : null;
	}

	/**
	 * Extracts the raw contact ID from a content provider result.
	 * 
	 * @param result
	 *            The {@link ContentProviderResult} to extract the ID from.
	 * @return
	 *         <p>
	 *         The ID of the raw contact or null if this result is not a raw contact result.
	 *         </p>
	 */
	private Long toRawContactId(ContentProviderResult result)
	{
		// Only a raw contact uri yields an id. For example, .../raw_contacts/42 gives 42.
		if (result != null && result.uri != null && result.uri.getPathSegments().get(0).equals(RawContacts.CONTENT_URI.getLastPathSegment()))
		{
			return Long.valueOf(result.uri.getLastPathSegment());
		}
		return null;
	}

	@Override
	protected void onComplete()
	{
		if (listener != null)
		{
			// The listener is told before BatchProcessor completes.
			listener.onCopyComplete();
		}

		super.onComplete();
	}

	@Override
	protected boolean processBatch(BatchItem[] items)
	{
		savePreference(TAG, "copy job started");

		CopiedContact[] copiedContacts = new CopiedContact[items.length];

		for (int i = 0; i < items.length; i++)
		{
			copiedContacts[i] = (CopiedContact) items[i];
		}

		processBatch(copiedContacts);

		// Returns false for every batch, whatever the inner processBatch returned.
		return false;
	}

	@Override
	public void run()
	{
		if (listener != null)
		{
			// onCopyStart resets the progress counters before the first batch is read.
			listener.onCopyStart();
		}
		super.run();
	}

	/**
	 * Listener for {@link CopyExecutor} callbacks. This will be called by the copy executor when it starts, when it finishes with an entire batch and when it
	 * completes.
	 * 
	 * 
	 * @see CopyWorkerService
	 * 
	 */
	public interface CopyExecutorListener
	{
		/**
		 * Called when the copy job starts.
		 */
		void onCopyStart();

		/**
		 * Called when the copy job has completed.
		 */
		void onCopyComplete();

		/**
		 * Called when a batch of contacts (same group ID) has finished copying.
		 * 
		 * @param contactCount
		 *            The number of contacts in the copied batch.
		 */
		void onContactsCopied(int contactCount);
	}
}
