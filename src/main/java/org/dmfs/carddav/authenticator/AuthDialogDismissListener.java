/*
 * Button click handler holding an OAuthAuthenticatorActivity; its onClick body is empty, so a
 * click adds no action.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class AuthDialogDismissListener implements DialogInterface.OnClickListener
{
	final OAuthAuthenticatorActivity activity;


	AuthDialogDismissListener(OAuthAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
