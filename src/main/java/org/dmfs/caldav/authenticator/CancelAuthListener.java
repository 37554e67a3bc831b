/*
 * Handles cancelling of a dialog during the OAuth login by stopping the running login thread and
 * closing the activity.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class CancelAuthListener implements DialogInterface.OnCancelListener
{
	final NewOAuthAuthenticatorActivity activity;


	CancelAuthListener(NewOAuthAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		// With no login thread running, cancelling only closes the dialog and the activity stays
		// open.
		if (activity.loginThread != null)
		{
			activity.loginThread.interrupt();
			activity.finish();
		}
	};
}
