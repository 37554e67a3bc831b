/*
 * Dialog button handler for an AuthenticatorActivity whose onClick ignores every click and button
 * index.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class AuthenticatorNoOpDialogListener implements DialogInterface.OnClickListener
{
	final AuthenticatorActivity activity;


	AuthenticatorNoOpDialogListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// does nothing
	}

}
