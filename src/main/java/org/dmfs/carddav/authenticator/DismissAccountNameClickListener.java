package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

/**
 * Dialog button listener of the {@link GetAccountNameActivity} that takes no action.
 */
class DismissAccountNameClickListener implements DialogInterface.OnClickListener
{
	private final GetAccountNameActivity accountNameActivity;


	DismissAccountNameClickListener(GetAccountNameActivity accountNameActivity)
	{
		this.accountNameActivity = accountNameActivity;
	}


	/**
	 * Nothing to do here. Clicking any dialog button already dismisses the dialog itself.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// nothing to do
	}
}
