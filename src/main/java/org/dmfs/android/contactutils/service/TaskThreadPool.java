package org.dmfs.android.contactutils.service;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lib.core.android.concurrent.tasks.TrackedTask;

/**
 * An {@link ThreadPoolExecutor} that is able to cancel all tracked tasks.
 */
public class TaskThreadPool extends ThreadPoolExecutor
{

	/**
	 * Holds every task passed to submitTracked until untrack removes it; cancelAll only reaches
	 * tasks still listed here.
	 */
	ArrayList<TrackedTask> tasks = new ArrayList<TrackedTask>(5);


	public TaskThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
		BlockingQueue<Runnable> workQueue)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		// Rejected tasks go to IgnoreRejectedHandler instead of the default abort policy, which
		// throws RejectedExecutionException.
		this.setRejectedExecutionHandler(new IgnoreRejectedHandler(this));
	}


	/**
	 * Cancels all tracked tasks that have been submitted to this pool.
	 */
	public void cancelAll()
	{
		for (TrackedTask task : tasks)
		{
			if (task != null)
			{
				task.cancel();
			}
		}
	}


	/**
	 * Enqueue a {@link TrackedTask} for execution.
	 * 
	 * @param task
	 *            The {@link TrackedTask} to be submitted.
	 */
	public void submitTracked(TrackedTask task)
	{
		// Tracked before execution so cancelAll can reach the task even if it starts at once.
		tasks.add(task);
		super.execute(task);
	}


	/**
	 * Stop tracking this {@link TrackedTask}.
	 * 
	 * @param task
	 *            The {@link TrackedTask} to remove.
	 */
	public void untrack(TrackedTask task)
	{
		if (task != null && tasks.contains(task))
		{
			tasks.remove(task);
		}
	}

}
