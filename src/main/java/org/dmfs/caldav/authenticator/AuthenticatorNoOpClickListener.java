/*
 * Click listener for AuthenticatorActivity dialogs; every click is ignored, whatever dialog or
 * button index is passed in.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

/**
 * A {@link DialogInterface.OnClickListener} that does nothing.
 */
class AuthenticatorNoOpClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Stored at construction, but onClick does not use it.
	 */
	final AuthenticatorActivity activity;


	AuthenticatorNoOpClickListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
