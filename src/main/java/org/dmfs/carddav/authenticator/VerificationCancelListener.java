package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;


/**
 * Stops the verification of the {@link AuthenticatorActivity} when the user cancels its progress dialog.
 */
class VerificationCancelListener implements DialogInterface.OnCancelListener
{
	final AuthenticatorActivity activity;


	VerificationCancelListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (activity.verifyThread != null)
		{
			activity.verifyThread.interrupt();
			activity.verifyThread = null;
		}
	}
}
