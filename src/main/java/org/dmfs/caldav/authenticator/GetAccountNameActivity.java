/*
 * Asks the user for a name for a new account and returns it together with the read-only checkbox
 * state as the activity result. The name is checked on OK in a fixed order, and any failure shows
 * a managed dialog by id, where ids 1 to 3 are errors and id 4 is a read/write warning. The
 * warning's confirm button ends the activity through ConfirmAccountListener with the same result
 * as a direct success.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.dmfs.caldav.lib.LayoutResources;
import org.dmfs.caldav.lib.StringResources;

/**
 * Activity to ask the user for a name of the account to create.
 */
public class GetAccountNameActivity extends Activity
{
	@SuppressWarnings("unused")
	private static final String TAG = "org.dmfs.carddav.autheticator.GetAccountNameActivity";

	EditText accountNameField;
	CheckBox readOnlyBox;
	private AccountManager accountManager;
	private String accountType;
	private boolean initialReadOnly;


	/**
	 * Maps dialog ids to messages: 1 means the name exists, 2 means it is empty, 3 means it
	 * contains an apostrophe. Any other id gives an empty message.
	 */
	private String getDialogMessage(int which)
	{
		// The ids match the values chosen in onOkClick.
		switch (which)
		{
			case 1:
				return getString(StringResources.dlg_account_exists);

			case 2:
				return getString(StringResources.dlg_account_name_empty);

			case 3:
				return getString(StringResources.dlg_account_name_quotes);

			default:
				return "";

		}
	}


	private boolean hasAccount(String accountName, String accountType)
	{
		Account[] accounts = accountManager.getAccountsByType(accountType);
		for (Account account : accounts)
		{
			// The comparison is case sensitive, so "Work" does not clash with an existing "work".
			if (account.name.equals(accountName))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Handle clicks on the back button.
	 * 
	 * @param v
	 *            The View that was clicked.
	 */
	public void onBackClick(View v)
	{
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		accountManager = AccountManager.get(this);

		setContentView(LayoutResources.get_account_name);

		Intent intent = getIntent();

		String accountName = intent.getStringExtra("aname");
		String username = intent.getStringExtra("mail");
		// Note that the read-only flag arrives under the "rw" key.
		boolean readOnly = intent.getBooleanExtra("rw", false);
		accountType = intent.getStringExtra("atype");

		accountNameField = (EditText) findViewById(org.dmfs.caldav.lib.ViewIds.account_name);
		readOnlyBox = (CheckBox) findViewById(org.dmfs.caldav.lib.ViewIds.read_only);

		if (!TextUtils.isEmpty(accountName))
		{
			accountNameField.setText(accountName);
		}

		// This records the checkbox default from the layout before the intent is applied; a later
		// untick of a box that started checked triggers the warning dialog.
		initialReadOnly = readOnlyBox.isChecked();

		readOnlyBox.setChecked(readOnly || initialReadOnly);
		// When the caller requests read-only, the box is ticked and locked so the user can't
		// switch to read/write.
		readOnlyBox.setEnabled(!readOnly);
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder;
		switch (id)
		{
			case 1:
			case 2:
			case 3:
				// The same builder serves ids 1 to 3, with only the message differing through
				// getDialogMessage.
				builder = new AlertDialog.Builder(this)
						.setTitle(getString(org.dmfs.caldav.lib.StringResources.dlg_error))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(getDialogMessage(id));

				return builder.setPositiveButton(android.R.string.ok, new ErrorDialogListener(this)).create();

			case 4:
				builder = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(org.dmfs.caldav.lib.StringResources.dlg_warning))
						.setMessage(getString(org.dmfs.caldav.lib.StringResources.dlg_account_rw_warn));

				return builder.setPositiveButton(android.R.string.ok, new ConfirmAccountListener(this)).create();
		}
		return null;
	}


	/**
	 * Called when the "Ok" button is clicked.
	 * 
	 * @param v
	 *            The Ok button.
	 */
	public void onOkClick(View v)
	{
		String name = accountNameField.getText().toString();

		int whichDialog;
		// The checks run in order: empty, then existing, then apostrophe, then the read-only
		// warning. For example an existing name containing an apostrophe shows dialog 1, and an
		// empty name shows dialog 2 before any account lookup.
		if (TextUtils.isEmpty(name))
		{
			whichDialog = 2;
		}
		else if (hasAccount(name, accountType))
		{
			whichDialog = 1;
		}
		else if (name.contains("'"))
		{
			whichDialog = 3;
		}
		else if (!readOnlyBox.isChecked() && initialReadOnly)
		{
			// Only reached when the layout ticked the box and the user cleared it; the warning's
			// OK finishes through ConfirmAccountListener.
			whichDialog = 4;
		}
		else
		{
			Intent returnData = new Intent();
			returnData.putExtra("aname", name);
			returnData.putExtra("rw", readOnlyBox.isChecked());
			setResult(Activity.RESULT_OK, returnData);
			finish();
			return;
		}
		// The success path returns above, so only failed checks reach this call.
		showDialog(whichDialog);
	}
}
