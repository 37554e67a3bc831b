/*
 * Button listener for the password query dialog that just dismisses the dialog and does nothing
 * else.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class PasswordQueryCloseListener implements DialogInterface.OnClickListener
{

	private final PasswordQueryActivity activity;


	PasswordQueryCloseListener(PasswordQueryActivity activity)
	{
		this.activity = activity;
	}


	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
