/*
 * Dialog button handler for the password query activity that takes no action, leaving dismissal to
 * the dialog's default button behaviour.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class PasswordQueryActivityNoopListener implements DialogInterface.OnClickListener
{
	final PasswordQueryActivity activity;


	PasswordQueryActivityNoopListener(PasswordQueryActivity passwordQueryActivity)
	{
		activity = passwordQueryActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// does nothing
	}
}
