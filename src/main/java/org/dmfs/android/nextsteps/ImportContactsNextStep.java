/*
 * Describes a next step that launches the contact copy activity so existing contacts can be
 * imported into this app's account types, with title, label and description drawn from string
 * resources. It is always offered, and because its intent is never null, NextStepsActivity shows
 * an action button for it that starts the copy.
 */
package org.dmfs.android.nextsteps;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import org.dmfs.android.contactutils.gui.CopyAllContactsActivity;
import org.dmfs.carddav.lib.StringResourceIds;

public class ImportContactsNextStep extends NextStep
{

	public ImportContactsNextStep(Context context, Account account)
	{
		super(context, account);
	}


	@Override
	public Intent getIntent()
	{
		Intent importIntent = new Intent(context, CopyAllContactsActivity.class);
		importIntent.setPackage(context.getPackageName());
		// Both the main account type and the address book account type are listed as destinations
		// for the copied contacts, as the comma separated list the activity reads.
		importIntent.putExtra("org.dmfs.android.contactutils.DESTINATION_ACCOUNT_TYPES",
			context.getString(StringResourceIds.account_type) + "," + context.getString(StringResourceIds.addressbook_account_type));
		// Sets the WAIT_FOR_SYNC boolean the copy activity reads to true.
		importIntent.putExtra("org.dmfs.android.contactutils.WAIT_FOR_SYNC", true);
		return importIntent;
	}


	@Override
	public String getActionLabel()
	{
		return context.getString(StringResourceIds.next_step_action_import_contacts);
	}


	@Override
	public String getDescription()
	{
		// The app name fills the description string's format placeholder.
		return context.getString(StringResourceIds.next_step_description_import_contacts,
			context.getString(StringResourceIds.app_name));
	}


	@Override
	public String getTitle()
	{
		return context.getString(StringResourceIds.next_step_title_import_contacts);
	}


	@Override
	public boolean isAvailable()
	{
		return true;
	}

}
