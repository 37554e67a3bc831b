/*
 * Click handler for password query dialogs whose buttons need no action beyond the dialog's
 * default dismissal.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that does nothing.
 */
class PasswordQueryNoopListener implements DialogInterface.OnClickListener
{
	final PasswordQuery query;


	PasswordQueryNoopListener(PasswordQuery query)
	{
		this.query = query;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// do nothing
	}
}
