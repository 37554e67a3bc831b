/*
 * Describes a next step that opens this app's account settings screen for the given account, with
 * its texts drawn from string resources; it is always offered.
 */
package org.dmfs.android.nextsteps;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import org.dmfs.carddav.lib.StringResourceIds;

public class EditAccountSettingsNextStep extends NextStep
{

	public EditAccountSettingsNextStep(Context context, Account account)
	{
		super(context, account);
	}


	@Override
	public Intent getIntent()
	{
		Intent myAccountView = new Intent("org.dmfs.android.ACCOUNT_SETTINGS");
		// Restricting the implicit action to this app's own package keeps other apps from
		// resolving it and receiving the account extra.
		myAccountView.setPackage(context.getPackageName());
		myAccountView.putExtra("account", account);
		return myAccountView;
	}


	@Override
	public String getActionLabel()
	{
		return context.getString(StringResourceIds.next_step_action_edit_account_settings);
	}


	@Override
	public String getDescription()
	{
		// The app name fills the description string's format placeholder.
		return context.getString(StringResourceIds.next_step_description_edit_account_settings,
			context.getString(StringResourceIds.app_name));
	}


	@Override
	public String getTitle()
	{
		return context.getString(StringResourceIds.next_step_title_edit_account_settings);
	}


	@Override
	public boolean isAvailable()
	{
		return true;
	}

}
