package app.sync.contact.copy.job;

import org.dmfs.android.contactutils.service.CopyExecutor;


/**
 * Copies the pending records of the copy store through the given executor.
 */
public class CopyJob extends Job
{
	private final CopyExecutor mExecutor;


	public CopyJob(CopyExecutor executor)
	{
		mExecutor = executor;
	}


	@Override
	protected void execute()
	{
		mExecutor.run();
	}


	@Override
	public void cancel()
	{
		mExecutor.cancel();
	}
}
