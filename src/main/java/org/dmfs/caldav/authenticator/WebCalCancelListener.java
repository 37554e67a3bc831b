/*
 * When a dialog is cancelled, interrupts the activity's login thread and finishes the activity. If
 * no login thread exists, cancelling leaves the activity open.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class WebCalCancelListener implements DialogInterface.OnCancelListener
{
	final WebCalAuthenticatorActivity activity;


	WebCalCancelListener(WebCalAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (activity.loginThread != null)
		{
			activity.loginThread.interrupt();
			activity.finish();
		}
	}

}
