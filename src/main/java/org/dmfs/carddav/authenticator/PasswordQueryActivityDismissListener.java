/*
 * Dialog button handler that dismisses only the clicked dialog; the password query activity is not
 * finished.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

/**
 * Dismiss the dialog, but keep the activity open.
 */
class PasswordQueryActivityDismissListener implements DialogInterface.OnClickListener
{
	final PasswordQueryActivity activity;


	PasswordQueryActivityDismissListener(PasswordQueryActivity passwordQueryActivity)
	{
		activity = passwordQueryActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
