/*
 * Button listener for a dialog in the OAuth activity that takes no action of its own on click.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
	final NewOAuthAuthenticatorActivity activity;


	DismissListener(NewOAuthAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
