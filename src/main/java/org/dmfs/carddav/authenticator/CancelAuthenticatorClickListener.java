/*
 * Dialog button handler that does nothing when clicked; it only keeps the AuthenticatorActivity it
 * was created with.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class CancelAuthenticatorClickListener implements DialogInterface.OnClickListener
{
	private final AuthenticatorActivity authenticatorActivity;


	CancelAuthenticatorClickListener(AuthenticatorActivity authenticatorActivity)
	{
		this.authenticatorActivity = authenticatorActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// nothing to do
	}
}
