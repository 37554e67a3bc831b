/*
 * Next-setup-step entry that suggests installing a task app. Its intent views a URI taken from a
 * string resource, and its title, action label and description come from resources, with the app
 * name inserted into the description. The step is offered only while AuthenticatorActivity reports
 * no OpenTasks provider authorities.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.dmfs.android.nextsteps.NextStep;
import org.dmfs.caldav.lib.R;

public class InstallTaskAppNextStep extends NextStep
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
    public String getActionLabel()
    {
        return context.getString(R.string.next_step_action_install_task_app);
    }


    @Override
    public String getDescription()
    {
        return context.getString(R.string.task_app_info_message, context.getString(R.string.app_name));
    }


    @Override
    public String getTitle()
    {
        return context.getString(R.string.next_step_title_install_task_app);
    }


    @Override
    public boolean isAvailable()
    {
        // An empty authority list means no task provider is installed; a single authority already
        // hides this step.
        return AuthenticatorActivity.getOpenTasksAuthorities(context).size() == 0;
    }

}
