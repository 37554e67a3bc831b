package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import org.dmfs.caldav.lib.StringResources;

/**
 * A next step that tells the user about the calendar selection.
 */
public class CalendarSelectionNextStep extends org.dmfs.android.nextsteps.a_2
{
    public CalendarSelectionNextStep(Context context, Account account)
    {
        super(context, account);
    }


    @Override
    public String b()
    {
        // Returns null where EditAccountSettingsNextStep returns a string.
        return null;
    }


    @Override
    public String c()
    {
        return a.getString(StringResources.next_step_message_calendar_selection);
    }


    @Override
    public Intent a()
    {
        // No intent is built, so this step has nothing to open.
        return null;
    }


    @Override
    public String d()
    {

        return a.getString(StringResources.next_step_title_calendar_selection);
    }


    @Override
    public boolean e()
    {
        return true;
    }
}
