/*
 * Button listener for a WebCalAuthenticatorActivity dialog whose onClick ignores every click.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class WebCalNoOpButtonListener implements DialogInterface.OnClickListener
{
	final WebCalAuthenticatorActivity activity;


	WebCalNoOpButtonListener(WebCalAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

}
