package org.dmfs.android.authenticator;

import android.content.DialogInterface;

/**
 * Sets the activity's cancelled flag when the dialog is cancelled.
 */
class OAuth2CancelListener implements DialogInterface.OnCancelListener
{

	final OAuth2AuthenticatorActivity activity;


	OAuth2CancelListener(OAuth2AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.cancelled = true;
	}
}
