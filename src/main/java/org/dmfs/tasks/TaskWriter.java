package org.dmfs.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.net.Uri;

import contacts.groups.BatchOperations;
import shared.tasks.contract.TaskContract;


/**
 * Writes one task as the sync adapter of an account: the operation made by {@link #insert}, {@link #update} or {@link #delete}
 * joins the batch on {@link #apply()}.
 */
public final class TaskWriter
{
	private final Uri tasksUri;
	private final long taskId;
	private final String syncId;
	private final long listId;
	private final BatchOperations batch;
	private ContentProviderOperation.Builder builder;


	/**
	 * A writer of the task with the given row id. New tasks join the list listId.
	 */
	public TaskWriter(String authority, String accountName, String accountType, long taskId, long listId, BatchOperations batch)
	{
		this(authority, accountName, accountType, taskId, null, listId, batch);
	}


	/**
	 * A writer of the task with the given sync id. New tasks join the list listId.
	 */
	public TaskWriter(String authority, String accountName, String accountType, String syncId, long listId, BatchOperations batch)
	{
		this(authority, accountName, accountType, -1, syncId, listId, batch);
	}


	private TaskWriter(String authority, String accountName, String accountType, long taskId, String syncId, long listId, BatchOperations batch)
	{
		this.tasksUri = TaskContract.Tasks.getContentUri(authority).buildUpon().appendQueryParameter("account_name", accountName)
			.appendQueryParameter("account_type", accountType).appendQueryParameter("caller_is_syncadapter", "true").build();
		this.taskId = taskId;
		this.syncId = syncId;
		this.listId = listId;
		this.batch = batch;
	}


	public ContentProviderOperation.Builder insert(String syncId, String syncVersion, boolean isException)
	{
		builder = ContentProviderOperation.newInsert(tasksUri).withValue("list_id", listId);
		return withSyncValues(syncId, syncVersion, isException);
	}


	public ContentProviderOperation.Builder update(String syncId, String syncVersion, boolean isException)
	{
		builder = taskId != -1 ? ContentProviderOperation.newUpdate(ContentUris.withAppendedId(tasksUri, taskId))
			: ContentProviderOperation.newUpdate(tasksUri).withSelection("_sync_id=?", new String[] { this.syncId });
		return withSyncValues(syncId, syncVersion, isException);
	}


	public void delete()
	{
		builder = taskId != -1 ? ContentProviderOperation.newDelete(ContentUris.withAppendedId(tasksUri, taskId))
			: ContentProviderOperation.newDelete(tasksUri).withSelection("_sync_id=?", new String[] { syncId });
	}


	public void apply()
	{
		if (builder != null)
		{
			batch.add(builder.build());
			builder = null;
		}
	}


	/**
	 * Exceptions keep the sync id of their master task. The written task is in sync with the server.
	 */
	private ContentProviderOperation.Builder withSyncValues(String syncId, String syncVersion, boolean isException)
	{
		return builder.withValue(isException ? "original_instance_sync_id" : "_sync_id", syncId).withValue("sync_version", syncVersion)
			.withValue("_dirty", 0);
	}
}
