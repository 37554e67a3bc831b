package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

/**
 * Dialog button listener of the {@link AuthenticatorActivity} that takes no action.
 */
class DismissAuthenticatorClickListener implements DialogInterface.OnClickListener
{
	final AuthenticatorActivity authenticatorActivity;


	DismissAuthenticatorClickListener(AuthenticatorActivity authenticatorActivity)
	{
		this.authenticatorActivity = authenticatorActivity;

	}


	/**
	 * Nothing to do here. The dialog already closes itself when this button is clicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// nothing to do
	}
}
