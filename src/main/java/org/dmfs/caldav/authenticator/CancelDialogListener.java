/*
 * When the progress dialog is cancelled, a running discovery thread is interrupted and the
 * activity finishes; with no thread stored, cancelling does nothing.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener
{

	private final AuthenticatorActivity activity;


	CancelDialogListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	public void onCancel(DialogInterface dialog)
	{
		if (activity.mThread != null)
		{
			activity.mThread.interrupt();
			activity.finish();
		}
	}

}
