package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.dmfs.android.nextsteps.AbstractNextStep;
import org.dmfs.caldav.lib.R;

public class InstallTaskAppNextStep extends AbstractNextStep
{
    public InstallTaskAppNextStep(Context context, Account account)
    {
        super(context, account);
    }


    @Override
    public Intent getIntent()
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.task_app_uri)));
    }


    @Override
    public String getActionText()
    {
        return context.getString(R.string.next_step_action_install_task_app);
    }


    @Override
    public String getMessage()
    {
        return context.getString(R.string.task_app_info_message, context.getString(R.string.app_name));
    }


    @Override
    public String getTitle()
    {
        return context.getString(R.string.next_step_title_install_task_app);
    }


    @Override
    public boolean isApplicable()
    {
        return AuthenticatorActivity.getTaskProviders(context).size() == 0;
    }

}
