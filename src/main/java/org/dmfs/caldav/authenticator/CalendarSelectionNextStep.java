/*
 * Supplies a next step that offers only a title and a description about calendar selection; it has
 * no action label and no intent, and it reports itself as available in every case.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import org.dmfs.caldav.lib.StringResources;

/**
 * A next step that tells the user about the calendar selection.
 */
public class CalendarSelectionNextStep extends org.dmfs.android.nextsteps.NextStep
{
    public CalendarSelectionNextStep(Context context, Account account)
    {
        super(context, account);
    }


    @Override
    public String getActionLabel()
    {
        // No action label is offered; the null pairs with the null intent below.
        return null;
    }


    @Override
    public String getDescription()
    {
        return context.getString(StringResources.next_step_message_calendar_selection);
    }


    @Override
    public Intent getIntent()
    {
        return null;
    }


    @Override
    public String getTitle()
    {

        // Title and description both come from string resources through the context held by the
        // base class.
        return context.getString(StringResources.next_step_title_calendar_selection);
    }


    @Override
    public boolean isAvailable()
    {
        return true;
    }
}
