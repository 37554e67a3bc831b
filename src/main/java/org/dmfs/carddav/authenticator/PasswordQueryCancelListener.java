package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;
import android.util.Log;

/**
 * {@link DialogInterface.OnCancelListener} that cancels the password query's authentication thread.
 */
class PasswordQueryCancelListener implements DialogInterface.OnCancelListener
{
	final PasswordQuery query;


	PasswordQueryCancelListener(PasswordQuery query)
	{
		this.query = query;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		/*
		 * cancel the authentication and block until the thread has finished
		 */
		query.authThread.cancel();
		try
		{
			query.authThread.join();
		}
		catch (InterruptedException e)
		{
			Log.e("org.dmfs.PasswordQuery", "thread canceled");
		}
		query.authThread = null;
	}
}
