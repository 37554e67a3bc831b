package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import org.dmfs.caldav.lib.StringResources;

/**
 * A next step that opens the settings of the account.
 */
public class EditAccountSettingsNextStep extends org.dmfs.android.nextsteps.a_2
{
    public EditAccountSettingsNextStep(Context context, Account account)
    {
        super(context, account);
    }


    @Override
    public String b()
    {
        return a.getString(StringResources.next_step_action_edit_account_settings);
    }


    @Override
    public String c()
    {
        // The app name fills a format argument of the description string.
        return a.getString(StringResources.next_step_description_edit_account_settings,
                a.getString(StringResources.app_name));
    }


    @Override
    public Intent a()
    {
        Intent intent = new Intent("org.dmfs.caldav.sync.ACCOUNT_SETTINGS");
        // The explicit package keeps the action from resolving to another app. The account goes in
        // the "account" extra.
        intent.setPackage(a.getPackageName());
        intent.putExtra("account", b);

        return intent;
    }


    @Override
    public String d()
    {
        return a.getString(StringResources.next_step_title_edit_account_settings);
    }


    @Override
    public boolean e()
    {
        return true;
    }
}
