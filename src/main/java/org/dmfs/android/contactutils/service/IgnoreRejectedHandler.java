/*
 * Rejected tasks are dropped without running and without an exception, so a rejected submission is
 * silently lost.
 */
package org.dmfs.android.contactutils.service;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class IgnoreRejectedHandler implements RejectedExecutionHandler
{
	final TaskThreadPool executor;

	IgnoreRejectedHandler(TaskThreadPool executor)
	{
		this.executor = executor;
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
	{
	}
}
