/*
 * Cancel handler for the OAuth2PasswordCheck wait dialog that only sets the check's public
 * cancelled flag to true.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final OAuth2PasswordCheck check;


	ProgressCancelListener(OAuth2PasswordCheck check)
	{
		this.check = check;
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		check.cancelled = true;
	}
}
