/*
 * Cancel handler for an OAuthAuthenticatorActivity dialog. If a login thread exists, it interrupts
 * that thread and finishes the activity; otherwise it does nothing.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnCancelListener
{
	final OAuthAuthenticatorActivity activity;


	AuthCancelListener(OAuthAuthenticatorActivity activity)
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
