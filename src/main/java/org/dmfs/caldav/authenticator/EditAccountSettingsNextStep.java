/*
 * Supplies a next step that opens this app's account settings screen for the given account, with a
 * title, label and description from string resources.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import org.dmfs.caldav.lib.StringResources;

/**
 * A next step that opens the settings of the account.
 */
public class EditAccountSettingsNextStep extends org.dmfs.android.nextsteps.NextStep
{
    public EditAccountSettingsNextStep(Context context, Account account)
    {
        super(context, account);
    }


    @Override
    public String getActionLabel()
    {
        return context.getString(StringResources.next_step_action_edit_account_settings);
    }


    @Override
    public String getDescription()
    {
        // The description string is formatted with the app name as its argument.
        return context.getString(StringResources.next_step_description_edit_account_settings,
                context.getString(StringResources.app_name));
    }


    @Override
    public Intent getIntent()
    {
        Intent intent = new Intent("org.dmfs.caldav.sync.ACCOUNT_SETTINGS");
        // Limiting the implicit action to this package keeps other apps that declare the same
        // action from handling it.
        intent.setPackage(context.getPackageName());
        // The account is passed under the "account" key so the settings screen knows which account
        // to edit.
        intent.putExtra("account", account);

        return intent;
    }


    @Override
    public String getTitle()
    {
        return context.getString(StringResources.next_step_title_edit_account_settings);
    }


    @Override
    public boolean isAvailable()
    {
        // Always available, unlike steps that depend on account state.
        return true;
    }
}
