/*
 * Click listener for WebCalAuthenticatorActivity dialogs that takes no action for any button
 * index.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class WebCalNoOpClickListener implements DialogInterface.OnClickListener
{
	final WebCalAuthenticatorActivity activity;


	WebCalNoOpClickListener(WebCalAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// does nothing
	}

}
