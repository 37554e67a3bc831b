package org.dmfs.tasks;

/**
 * The tasks of a task provider as the sync entities read and write them.
 */
public interface TaskSource
{
	/**
	 * Returns a writer for the task with the given row id.
	 */
	public TaskWriter getWriter(long taskId);


	/**
	 * Returns a writer for the task with the given sync id, which may not be stored yet.
	 */
	public TaskWriter getWriter(String syncId);


	public boolean supportsPinned();


	/**
	 * Returns whether an instance of the given task in the given list is dirty or deleted.
	 */
	public boolean hasPendingChanges(long listId, long instanceId);


	/**
	 * Hands every instance of the given task to target through {@link TaskEntityContainer#addTask}.
	 */
	public boolean forEachInstanceOf(long taskId, TaskEntityContainer target);


	/**
	 * Hands the task with the given row id to target through {@link TaskEntityContainer#addTask}.
	 */
	public boolean queryTaskById(long taskId, TaskEntityContainer target);
}
