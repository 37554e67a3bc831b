/*
 * Opens an edit screen for one calendar when a list row's settings button is clicked.
 */
package org.dmfs.android.authorityservices;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

class EditCalendarClickListener implements View.OnClickListener
{
    final CalendarListAdapter owner;
    final String authority;
    final long calendarId;


    EditCalendarClickListener(CalendarListAdapter owner, String authority, long calendarId)
    {
        this.owner = owner;
        this.authority = authority;
        this.calendarId = calendarId;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The category is built from the row's account-type value. For calendar id 5 the data
        // becomes the Calendars content URI with /5 appended.
        intent.addCategory("org.dmfs.intent.category." + authority);
        intent.setData(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId));
        // NEW_TASK is needed because the adapter's context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.mContext.startActivity(intent);
    }

}
