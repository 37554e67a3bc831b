/*
 * Dialog click handler tied to an AuthenticatorActivity whose onClick takes no action for any
 * button.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class AuthenticatorNoOpButtonListener implements DialogInterface.OnClickListener
{
	final AuthenticatorActivity activity;


	AuthenticatorNoOpButtonListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

}
