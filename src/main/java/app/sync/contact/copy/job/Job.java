package app.sync.contact.copy.job;

import lib.core.android.concurrent.tasks.TrackedTask;


/**
 * A job of the contact copy service. Its listener learns when it has ended.
 */
public abstract class Job implements TrackedTask
{
	private JobListener mListener;


	public void setListener(JobListener listener)
	{
		mListener = listener;
	}


	@Override
	public final void run()
	{
		try
		{
			execute();
		}
		finally
		{
			if (mListener != null)
			{
				mListener.onJobFinished(this);
			}
		}
	}


	/**
	 * Does the work of this job.
	 */
	protected abstract void execute();


	@Override
	public void cancel()
	{
	}

	public interface JobListener
	{
		public void onJobFinished(Job job);
	}
}
