/*
 * Button listener for a dialog in the OAuth activity that takes no action of its own on click.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener
{
	final NewOAuthAuthenticatorActivity activity;


	CloseListener(NewOAuthAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
