package org.dmfs.carddav.authenticator;

/**
 * {@link Runnable} that calls onAuthStarted() on the activity of an authentication thread.
 */
class PasswordQueryCallbackRunnable implements Runnable
{
	final PasswordQuery.AuthThread holder;


	PasswordQueryCallbackRunnable(PasswordQuery.AuthThread holder)
	{
		this.holder = holder;
	}


	@Override
	public void run()
	{
		/*
		 * only call back if there is an activity
		 */
		if (holder.activity != null)
		{
			holder.activity.onAuthStarted();
		}
	}
}
