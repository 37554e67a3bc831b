/*
 * Dialog button handler that does nothing, for buttons whose only effect is the dialog's own
 * dismissal.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class AuthenticatorNoopClickListener implements DialogInterface.OnClickListener
{
	final AuthenticatorActivity activity;


	AuthenticatorNoopClickListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// do nothing.
	}
}
