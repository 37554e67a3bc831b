/*
 * When the dialog is cancelled, sets the cancelled flag on the given OAuth2PasswordCheck so the
 * activity can check it later.
 */
package org.dmfs.android.authenticator;

import android.content.DialogInterface;

import org.dmfs.carddav.authenticator.OAuth2PasswordCheck;

class OAuth2CancelListener implements DialogInterface.OnCancelListener
{

	final OAuth2PasswordCheck activity;


	OAuth2CancelListener(OAuth2PasswordCheck activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.cancelled = true;
	}
}
