package org.dmfs.carddav.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The click listener for the ok button. This sends a result with the account name and rw checkbox state and closes the activity afterwards.
 */
class ConfirmAccountNameClickListener implements DialogInterface.OnClickListener
{
	private final GetAccountNameActivity accountNameActivity;


	ConfirmAccountNameClickListener(GetAccountNameActivity accountNameActivity)
	{
		this.accountNameActivity = accountNameActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The name is passed exactly as typed, with no trimming or empty check.
		String aname = accountNameActivity.accountNameField.getText().toString();

		Intent result = new Intent();
		// The result carries the name under aname and the checkbox state under rw.
		result.putExtra("aname", aname);
		result.putExtra("rw", accountNameActivity.readOnlyCheck.isChecked());
		accountNameActivity.setResult(Activity.RESULT_OK, result);

		// setResult must come before finish for the result to reach the caller.
		accountNameActivity.finish();
	}
}
