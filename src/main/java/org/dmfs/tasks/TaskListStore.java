/*
 * Queues sync-adapter writes to the tasks content provider for one account, and reads task lists
 * and task rows back. List edits are built as ContentProviderOperations and collected in
 * BatchOperations. Writers from getWriter share the current batch, which is moved into
 * pendingBatches once it holds more than 200 operations, and applyBatches runs the queued batches
 * in order. Reads go straight to the provider through account-scoped URIs flagged as a sync
 * adapter, and the rows are handed to a TaskEntityContainer. The constructor probes once for a
 * pinned column and fixes the task projection for the life of the object.
 */
package org.dmfs.tasks;

import app.client.xml.ColumnKeys;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import shared.tasks.contract.TaskContract;

import contacts.groups.BatchOperations;
import app.sync.log.Log2;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.dmfs.android.authorityservices.model.PendingOperations;

/**
 * An implementation of {@link TaskSource} backed by the tasks content provider.
 */
public class TaskListStore implements TaskSource
{
	/**
	 * Snapshot of one task-list row as read by getLists; every field is final and set once in the
	 * constructor.
	 */
	public class ListRecord
	{
		/**
		 * The content provider ID of that list.
		 */
		public final long id;
		/**
		 * The sync ID of that list.
		 */
		public final String url;
		/**
		 * The sync version.
		 */
		public final String syncToken;
		/**
		 * The sync enabled state of the list.
		 */
		public final boolean syncEnabled;
		/**
		 * The color of the list.
		 */
		public final int color;
		/**
		 * The name of the list.
		 */
		public final String name;
		/**
		 * The dirty state of the list. Indicates that the list has changed since the last sync.
		 */
		public final boolean dirty;
		/**
		 * The sync data stored with the list.
		 */
		public final PendingOperations pendingOperations;


		/**
		 * Parameters map by position: syncid fills url, syncVersion fills syncToken and syncBlob
		 * fills pendingOperations.
		 */
		ListRecord(long id, String syncid, String syncVersion, boolean syncEnabled, int listColor, String listName, boolean dirty,
			PendingOperations syncBlob)
		{
			this.id = id;
			this.url = syncid;
			this.syncToken = syncVersion;
			this.syncEnabled = syncEnabled;
			this.color = listColor;
			this.name = listName;
			this.dirty = dirty;
			this.pendingOperations = syncBlob;
		}
	}

	/** a list of columns to load/save */
	private final static String[] taskColumns = new String[] { "_id", "class", "_deleted", "_dirty", "task_color", "completed", "created",
		"last_modified", "description", "dtstart", "due", "duration", "exdate", "rdate", "rrule", "list_id", "is_allday", "location",
		"original_instance_sync_id", "original_instance_time", "percent_complete", "status", "priority", "_sync_id", "sync_version", "title", "tz",
		"organizer", "original_instance_allday", "original_instance_id" };

	/**
	 * Same as taskColumns plus a trailing pinned column; the constructor chooses it only when
	 * checkPinnedColumn succeeds.
	 */
	private final static String[] taskColumnsWithPinned = new String[] { "_id", "class", "_deleted", "_dirty", "task_color", "completed", "created",
		"last_modified", "description", "dtstart", "due", "duration", "exdate", "rdate", "rrule", "list_id", "is_allday", "location",
		"original_instance_sync_id", "original_instance_time", "percent_complete", "status", "priority", "_sync_id", "sync_version", "title", "tz",
		"organizer", "original_instance_allday", "original_instance_id", "pinned" };

	/**
	 * The limited set of instance columns to load when scanning the tasks of a list.
	 */
	private final static String[] listColumns = new String[] { "_id", "_sync_id", "sync_version", "_deleted", "_dirty", "list_id",
		"original_instance_sync_id", "original_instance_id" };

	private final Context context;
	private final String accountName;
	private final String accountType;
	private final ContentResolver contentResolver;
	private final Uri taskListsUri;
	/**
	 * The batch currently receiving operations; getBatch may swap it, while the list methods add
	 * to it directly without the size check.
	 */
	private BatchOperations batch;

	/**
	 * Timestamp passed to each writer created afterwards; it stays 0 until setCurrentTime is
	 * called.
	 */
	private long currentTime;
	private final Uri instancesUri;

	/**
	 * Full batches waiting to run; the linked set keeps insertion order, so applyBatches runs them
	 * in the order they were filled.
	 */
	private Set<BatchOperations> pendingBatches = new LinkedHashSet<BatchOperations>();

	private String authority;

	private Set<String> columnNames = null;
	/**
	 * Accumulates whether any executed batch reported a change, across applyBatches calls, until
	 * clearChanged resets it.
	 */
	private boolean changed = false;

	private boolean pinnedSupported = false;
	/**
	 * Fixed at construction to taskColumnsWithPinned or taskColumns; used by every full-row task
	 * query.
	 */
	private final String[] projection;


	public TaskListStore(Context context, String accountName, String accountType, String authority)
	{
		this.context = context;
		this.accountName = accountName;
		this.accountType = accountType;
		this.authority = authority;
		this.contentResolver = this.context.getContentResolver();

		// Both URIs carry the account name and type plus caller_is_syncadapter=true, so every
		// query and operation built from them is scoped to this account and made as the sync
		// adapter.
		this.taskListsUri = TaskContract.TaskLists.getContentUri(authority).buildUpon().appendQueryParameter("account_name", this.accountName)
			.appendQueryParameter("account_type", this.accountType).appendQueryParameter("caller_is_syncadapter", "true").build();

		this.instancesUri = TaskContract.Tasks.getContentUri(authority).buildUpon().appendQueryParameter("account_name", this.accountName)
			.appendQueryParameter("account_type", this.accountType).appendQueryParameter("caller_is_syncadapter", "true").build();

		this.batch = new BatchOperations(this.contentResolver, this.authority);

		// Must run after instancesUri is set, because the probe queries that URI.
		pinnedSupported = checkPinnedColumn();
		projection = pinnedSupported ? taskColumnsWithPinned : taskColumns;

	}


	/**
	 * Example: with 201 operations queued, the next call parks that batch in pendingBatches and
	 * returns a fresh empty one; at exactly 200 the same batch is returned.
	 */
	private BatchOperations getBatch()
	{
		// start a new batch once the current one holds more than 200 operations
		if (this.batch.size() > 200)
		{
			pendingBatches.add(this.batch);
			this.batch = new BatchOperations(this.contentResolver, this.authority);
		}
		return this.batch;
	}


	@Override
	public TaskWriter getWriter(long taskId)
	{
		// The writer keeps the list id set by setCurrentTime (TaskSyncState sets it) at this moment, so that must be called
		// before creating writers.
		return new TaskWriter(this.authority, this.accountName, this.accountType, taskId, this.currentTime, this.getBatch());
	}


	@Override
	public TaskWriter getWriter(String syncId)
	{
		return new TaskWriter(this.authority, this.accountName, this.accountType, syncId, this.currentTime, this.getBatch());
	}


	public void setListColor(long id, int listColor)
	{
		// Targets the single list row by appending its id to the list URI.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(id))
			.build());
		builder.withValue("list_color", listColor);
		this.batch.add(builder.build());
	}


	public void setListName(long id, String name)
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(id))
			.build());
		builder.withValue("list_name", name);
		this.batch.add(builder.build());
	}


	public void setSyncToken(long id, String syncVersion, boolean clearDirty)
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(id))
			.build());
		builder.withValue("sync_version", syncVersion);
		if (clearDirty)
		{
			builder.withValue("_dirty", 0);
		}
		this.batch.add(builder.build());
	}


	public void setPendingOperations(long id, PendingOperations syncBlob) throws IOException
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(id))
			.build());
		// A null blob clears sync8; otherwise the form serialized with ColumnKeys.KEY is stored,
		// which getLists reads back with the same key.
		builder.withValue("sync8", syncBlob == null ? null : syncBlob.write(ColumnKeys.KEY, true));
		this.batch.add(builder.build());
	}


	/**
	 * Does nothing.
	 */
	public void ignoreUpdate(long listId, boolean ignoreChanges)
	{
	}


	public void insertList(String listName, String syncId, int color, boolean visible)
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(this.taskListsUri);
		builder.withValue("account_type", this.accountType);
		builder.withValue("account_name", this.accountName);
		builder.withValue("list_owner", this.accountName);
		// A new list is synced and shown only if visible is true; both flags always get the same
		// value.
		builder.withValue("sync_enabled", visible ? 1 : 0);
		builder.withValue("visible", visible ? 1 : 0);
		// 10 is the same level setWritable assigns to writable lists.
		builder.withValue("list_access_level", 10);
		builder.withValue("_sync_id", syncId);
		builder.withValue("list_name", listName);
		builder.withValue("list_color", color);
		this.batch.add(builder.build());
	}


	@Override
	public boolean supportsPinned()
	{
		return pinnedSupported;
	}


	@Override
	public boolean hasPendingChanges(long listId, long instanceId)
	{
		// Counts rows in the list whose original_instance_id is instanceId and that are dirty or
		// deleted; any such row gives true, and a null cursor gives false.
		Cursor cursor = contentResolver.query(instancesUri, listColumns, "list_id=" + listId + " and original_instance_id=" + instanceId
			+ " and (_dirty=1 or _deleted=1)", null, null);
		if (cursor == null)
		{
			return false;
		}
		try
		{
			return cursor.getCount() > 0;
		}
		finally
		{
			cursor.close();
		}
	}


	/**
	 * Passes every full row of the list whose original_instance_id is taskId to addListTask; it
	 * returns false only when the query yields no cursor, so true does not mean rows were found.
	 */
	public boolean forEachInstance(long listId, long taskId, TaskEntityContainer target)
	{
		Cursor cursor = this.contentResolver.query(this.instancesUri, projection, "list_id=" + listId + " and original_instance_id=" + taskId, null,
			null);
		if (cursor == null)
		{
			return false;
		}
		try
		{
			while (cursor.moveToNext())
			{
				target.addListTask(cursor);
			}
		}
		finally
		{
			cursor.close();
		}
		return true;
	}


	@Override
	public boolean forEachInstanceOf(long taskId, TaskEntityContainer target)
	{
		// Unlike forEachInstance, this ignores the list and hands rows to addTask.
		Cursor cursor = this.contentResolver.query(this.instancesUri, projection, "original_instance_id=" + taskId, null, null);
		if (cursor == null)
		{
			return false;
		}
		try
		{
			while (cursor.moveToNext())
			{
				target.addTask(cursor);
			}
		}
		finally
		{
			cursor.close();
		}
		return true;
	}


	public void deleteList(long listId)
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(listId))
			.build());
		this.batch.add(builder.build());
	}


	public void setListVisible(long listId, boolean visible)
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(listId))
			.build());
		builder.withValue("sync_enabled", visible ? 1 : 0);
		builder.withValue("visible", visible ? 1 : 0);
		this.batch.add(builder.build());
	}


	public void setWritable(long listId, boolean writable)
	{
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this.taskListsUri.buildUpon().appendEncodedPath(Long.toString(listId))
			.build());
		// the access level insertList gives a list, or 0 for a list the server does not let us write
		builder.withValue("list_access_level", writable ? 10 : 0);
		this.batch.add(builder.build());
	}


	/**
	 * Runs the parked batches first, then the current one, and empties the parked set; the result
	 * is true if any batch reported a change since the last clearChanged, not only in this call.
	 */
	public boolean applyBatches()
	{
		for (BatchOperations batch : pendingBatches)
		{
			changed |= batch.execute();
		}
		pendingBatches.clear();
		changed |= this.batch.execute();
		return changed;
	}


	@Override
	public boolean queryTaskById(long taskId, TaskEntityContainer target)
	{
		// Only the first matching row is passed on; true is returned even when no row matches.
		Cursor cursor = this.contentResolver.query(this.instancesUri, projection, "_id=" + taskId, null, null);
		if (cursor == null)
		{
			return false;
		}
		try
		{
			if (cursor.moveToNext())
			{
				target.addTask(cursor);
			}
		}
		finally
		{
			cursor.close();
		}
		return true;
	}


	public void setCurrentTime(long currentTime)
	{
		this.currentTime = currentTime;
	}


	/**
	 * Scans the list with the short listColumns projection. Rows with no original_instance_id go
	 * to addListTask at once; for rows that have one, the original id is remembered unless that
	 * original was already passed on, and an original seen later is removed again. Example: rows
	 * exception(original 5), task 5, exception(original 9) leave the set as {5}, then {}, then
	 * {9}, so afterwards forEachInstance loads full rows for original 9 only. Exceptions whose
	 * original lies in the cursor are not passed on here.
	 */
	public void processListTasks(long listId, TaskEntityContainer target)
	{
		Cursor cursor = this.contentResolver.query(this.instancesUri, listColumns, "list_id=" + listId, null, null);
		if (cursor == null)
		{
			return;
		}
		// Holds original ids not yet seen in the cursor.
		Set<Long> possibleExceptionIds = new HashSet<Long>();
		// Despite its name, this holds the ids of non-exception rows already passed to the target.
		Set<Long> exceptionIds = new HashSet<Long>();
		try
		{
			int originalIdIndex = cursor.getColumnIndex("original_instance_id");
			int id = cursor.getColumnIndex("_id");
			while (cursor.moveToNext())
			{
				Long thisId = cursor.getLong(id);
				// Read before the null check; the value is used only in the exception branch.
				Long originalId = cursor.getLong(originalIdIndex);
				if (cursor.isNull(originalIdIndex))
				{
					// it's not an exception
					exceptionIds.add(thisId);
					target.addListTask(cursor);
					possibleExceptionIds.remove(thisId);
				}
				else
				{
					// it's an exception
					if (!exceptionIds.contains(originalId))
					{
						// its original task hasn't been seen, save for later
						possibleExceptionIds.add(originalId);
					}
				}
			}
		}
		finally
		{
			cursor.close();
		}
		// Runs after the cursor is closed, with one extra query per remembered original id.
		for (Long exceptionId : possibleExceptionIds)
		{
			forEachInstance(listId, exceptionId, target);
		}

	}


	public ListRecord[] getLists() throws IOException
	{
		String syncSelection = "account_name=? AND account_type=?";

		String[] selectionArgs = new String[] { this.accountName, this.accountType };
		// Column order matters: the loop reads by position 0 to 7 in this order.
		Cursor cursor = this.contentResolver.query(this.taskListsUri, new String[] { "_id", "_sync_id", "sync_version", "sync_enabled", "list_color",
			"list_name", "_dirty", "sync8" }, syncSelection, selectionArgs, null);

		if (cursor == null)
		{
			// A null cursor yields an empty array rather than null.
			return new ListRecord[] {};
		}

		try
		{
			int i = 0;
			ListRecord[] record = new ListRecord[cursor.getCount()];

			while (cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				String syncId = cursor.getString(1);
				String syncVersion = cursor.getString(2);
				boolean syncEnabled = cursor.getInt(3) == 1;
				int color = cursor.getInt(4);
				String name = cursor.getString(5);
				// dirty accepts any positive value, while syncEnabled requires exactly 1.
				boolean dirty = cursor.getInt(6) > 0;
				PendingOperations syncBlob = new PendingOperations();
				syncBlob.read(ColumnKeys.KEY, cursor.getBlob(7));
				record[i++] = new ListRecord(id, syncId, syncVersion, syncEnabled, color, name, dirty, syncBlob);
			}
			return record;
		}
		finally
		{
			cursor.close();
		}
	}


	/**
	 * Asks only for the pinned column of a row with _id 0, so no data is needed; a query that
	 * throws is taken as a missing column, and a null cursor also yields false.
	 */
	public boolean checkPinnedColumn()
	{
		Cursor cursor = null;
		try
		{
			// If the pinned column is available this query will execute without exception
			cursor = contentResolver.query(instancesUri, new String[] { "pinned" }, "_id=0", null, null);
			if (cursor == null)
			{
				return false;
			}

			cursor.moveToFirst();
			Log2.verbose("org.dmfs.tasks.TaskManager", "pinned column is be PRESENT");
		}
		catch (Exception e)
		{
			Log2.verbose("org.dmfs.tasks.TaskManager", "pinned column is MISSING");
			return false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return true;
	}


	/**
	 * Resets the flag so the next applyBatches reports only changes made after this call.
	 */
	public void clearChanged()
	{
		this.changed = false;
	}
}
