package org.dmfs.carddav.authenticator;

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
import android.widget.TextView;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

/**
 * Activity that displays a dialog to enter the name of an account.
 * 
 * 
 */
public class GetAccountNameActivity extends Activity
{
	private final static String TAG = "org.dmfs.carddav.autheticator.GetAccountNameActivity";
	EditText accountNameField;
	CheckBox readOnlyCheck;
	private AccountManager accountManager;
	private String accountType;
	private boolean wasReadOnly;


	/**
	 * Gets the dialog message depending on the dialog displayed.
	 * 
	 * @param id
	 *            the dialog id.
	 * @return The message string as {@link String}.
	 * @see #onCreateDialog(int)
	 */
	private String getDialogMessage(int id)
	{
		// Ids match onCreateDialog. Dialog 4 sets its own message there, so it gets an empty
		// string here.
		switch (id)
		{
			case 1:
				return getString(StringResourceIds.dlg_account_exists); // account with that name already exists
			case 2:
				return getString(StringResourceIds.dlg_account_name_empty); // empty account names are not allowed.
			case 3:
				return getString(StringResourceIds.dlg_account_name_quotes); // ' is not allowed.
			case 4:
				return "";
			default:
				return "";
		}
	}


	/**
	 * Checks if an account with the same name and the same type already exists.
	 * 
	 * @param accountName
	 *            name of the the account to be added.
	 * @param accountType
	 *            type of the account to be added.
	 * @return <code>true</code> if an account with the same name exists, <code>false</code> otherwise.
	 */
	private boolean hasAccountNamed(String accountName, String accountType)
	{
		// get the list of all accounts for the account type.
		Account[] myAccounts = accountManager.getAccountsByType(accountType);

		// check if an account with the same name already exists
		boolean duplicateName = false;
		// The comparison is exact and case-sensitive, so names that differ only in case do not
		// count as duplicates.
		for (Account account : myAccounts)
		{
			if (account.name.equals(accountName))
			{
				duplicateName = true;
				break;
			}
		}
		return duplicateName;
	}


	/**
	 * Cancels the operation and closes the activity.
	 * 
	 * @param v
	 *            The current view.
	 * 
	 * @see android.view.View.OnClickListener
	 */
	public void onBackClick(View v)
	{
		// cancel the operation
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}


	/**
	 * Called when the activity is first created to display the activity UI.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in
	 *            onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		accountManager = AccountManager.get(this);

		setContentView(LayoutIds.get_account_name);

		// get intent data
		Intent intent = getIntent();
		// A missing extra yields null. A null or empty name leaves the field as the layout defines
		// it.
		String aname = intent.getStringExtra("aname");
		boolean rw = intent.getBooleanExtra("rw", false);
		accountType = intent.getStringExtra("atype");

		// initialize the controls
		accountNameField = (EditText) findViewById(ViewIds.account_name);
		readOnlyCheck = (CheckBox) findViewById(ViewIds.read_only);

		if (!TextUtils.isEmpty(aname))
		{
			accountNameField.setText(aname);
		}

		// Records the checkbox state before the "rw" extra is applied. onOkClick compares against
		// this value.
		wasReadOnly = readOnlyCheck.isChecked();
		// When "rw" is true, the box is forced checked and locked so the user cannot clear it.
		readOnlyCheck.setChecked(rw || wasReadOnly);
		readOnlyCheck.setEnabled(!rw);

		if (intent.getBooleanExtra("romessage", false))
		{
			// if a read-only account was already created display a message
			((TextView) findViewById(ViewIds.read_only_message)).setText(getString(StringResourceIds.account_read_only_message));
		}
	}


	/**
	 * Creates the dialog with the given id.
	 * 
	 * @param id
	 *            id of the dialog to create.
	 * 
	 * @return Dialog with the given id or <code>null</code> for an unknown id.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Unknown ids fall through and return null.
		AlertDialog dialog = null;
		switch (id)
		{
			case 1:
			case 2:
			case 3:
				// Ids 1 to 3 share one error dialog. Its text comes from getDialogMessage.
				dialog = new AlertDialog.Builder(this).setTitle(getString(StringResourceIds.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getDialogMessage(id))
					.setPositiveButton(android.R.string.ok, new CancelAccountNameClickListener(this)).create();
				break;
			case 4:
				// Dialog 4 asks for confirmation, with separate yes and no listeners.
				dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(StringResourceIds.dlg_warning))
					.setMessage(getString(StringResourceIds.dlg_account_rw_warn))
					.setPositiveButton(android.R.string.yes, new ConfirmAccountNameClickListener(this))
					.setNegativeButton(android.R.string.no, new DismissAccountNameClickListener(this)).create();
				break;
		}

		return dialog;
	}


	/**
	 * Verifies the given account name and finishes the activity if the name is OK. If an error occurred the corresponding dialog will appear.
	 * 
	 * @param v
	 *            The current view.
	 * @see android.view.View.OnClickListener
	 */
	public void onOkClick(View v)
	{
		// 0 means no dialog. The checks run in order, so an empty name wins over a duplicate, and
		// a duplicate wins over a quote.
		int dialog = 0;
		String accountName = accountNameField.getText().toString();

		if (TextUtils.isEmpty(accountName))
		{
			dialog = 2;
		}
		else if (hasAccountNamed(accountName, accountType))
		{
			dialog = 1; // account already exists
		}
		else if (accountName.contains("'"))
		{
			// a ' is not allowed in account names
			dialog = 3;
		}
		else if (readOnlyCheck.isChecked() || !wasReadOnly)
		{
			// if readOnlyCheck is checked or if the account wasn't a read-only account, go on
		}
		else
		{
			// if readOnlyCheck is not checked and the account was a read-only account before, confirm that user really wants the account to become a read-write account
			dialog = 4;
		}

		if (dialog != 0)
		{
			showDialog(dialog);
		}
		else
		{
			// everything is fine, finish the AccountNameActivity
			Intent resultIntent = new Intent();
			resultIntent.putExtra("aname", accountName);
			// The result carries the checkbox state under "rw", the same key read in onCreate.
			resultIntent.putExtra("rw", readOnlyCheck.isChecked());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

}
