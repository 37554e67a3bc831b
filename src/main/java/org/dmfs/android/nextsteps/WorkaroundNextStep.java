/*
 * Suggests a workaround app on some Jelly Bean devices by linking to its store page. The step is
 * offered only while that app, whose package name comes from a string resource, is not yet
 * installed.
 */
package org.dmfs.android.nextsteps;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.dmfs.carddav.lib.StringResourceIds;

/**
 * A {@link NextStep} that suggests installing a workaround app on affected Jelly Bean devices.
 */
public class WorkaroundNextStep extends NextStep
{
	public WorkaroundNextStep(Context context, Account account)
	{
		super(context, account);
	}


	@Override
	public Intent getIntent()
	{
		// The workaround package name is appended to the store's details URL, so the ACTION_VIEW
		// intent opens that app's listing.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getString(StringResourceIds.jb_bug_workaround_app)));
	}


	@Override
	public String getActionLabel()
	{
		return context.getString(StringResourceIds.next_step_action_install_workaround_app);
	}


	@Override
	public String getDescription()
	{
		// Three format arguments fill the message: the app name, the workaround package name and
		// the jb_bug_workaround_app_name string.
		return context.getString(StringResourceIds.jb_bug_message, context.getString(StringResourceIds.app_name),
			context.getString(StringResourceIds.jb_bug_workaround_app), context.getString(StringResourceIds.jb_bug_workaround_app_name));
	}


	@Override
	public String getTitle()
	{
		return context.getString(StringResourceIds.next_step_title_install_workaround_app);
	}


	@Override
	public boolean isAvailable()
	{
		// Since && binds tighter than ||, this holds on API 16 for any maker, but on API 17 or 18
		// only when the manufacturer is samsung, case ignored; a non-samsung API 17 device is
		// skipped.
		if (Build.VERSION.SDK_INT == 16 || (Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18) && "samsung".equalsIgnoreCase(Build.MANUFACTURER))
		{
			// An empty package resource means there is nothing to suggest, so the step stays
			// hidden.
			if (!TextUtils.isEmpty(context.getString(StringResourceIds.jb_bug_workaround_app)))
			{
				try
				{
					// This lookup succeeds only when the package is installed, and control then
					// falls through to return false.
					context.getPackageManager().getApplicationInfo(context.getString(StringResourceIds.jb_bug_workaround_app), 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// the workaround app is not installed yet
					return true;
				}
			}
		}
		return false;
	}
}
