/*
 * Dialog button handler that does nothing when clicked; it only keeps the GetAccountNameActivity
 * it was created with.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class CancelAccountNameClickListener implements DialogInterface.OnClickListener
{
	private final GetAccountNameActivity accountNameActivity;


	CancelAccountNameClickListener(GetAccountNameActivity accountNameActivity)
	{
		this.accountNameActivity = accountNameActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// nothing to do
	}
}
