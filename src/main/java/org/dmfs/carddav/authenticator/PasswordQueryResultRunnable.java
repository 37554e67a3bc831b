package org.dmfs.carddav.authenticator;

/**
 * {@link Runnable} that calls finishWithResult(int) on the activity of an authentication thread.
 */
class PasswordQueryResultRunnable implements Runnable
{
	final PasswordQuery.AuthThread holder;
	final int value;


	PasswordQueryResultRunnable(PasswordQuery.AuthThread holder, int value)
	{
		this.holder = holder;
		this.value = value;
	}


	@Override
	public void run()
	{
		/*
		 * only call back if there is an activity
		 */
		if (holder.activity != null)
		{
			holder.activity.finishWithResult(value);
		}
	}
}
