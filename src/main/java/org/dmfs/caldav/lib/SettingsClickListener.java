/*
 * Opens the settings screen for one calendar when its row's settings button is clicked. It passes
 * the owning adapter's context and account, the calendar's content URI, and the title and color
 * captured at bind time.
 */
package org.dmfs.caldav.lib;

import android.content.ContentUris;
import android.provider.CalendarContract;
import android.view.View;

import org.dmfs.android.authorityservices.DavEntitySettingsActivity;

/**
 * A click listener that starts the settings activity for an individual calendar.
 */
class SettingsClickListener implements View.OnClickListener
{

	final CalendarSelectionAdapter owner;
	/**
	 * Holds the calendar's _id from the bound row, which onClick appends to the Calendars URI.
	 */
	final long eventId;
	final String title;
	final int color;


	SettingsClickListener(CalendarSelectionAdapter adapter, long eventId, String title, int color)
	{
		owner = adapter;
		this.eventId = eventId;
		this.title = title;
		this.color = color;
	}


	@Override
	public void onClick(View v)
	{
		DavEntitySettingsActivity.start(owner.mContext, owner.account, ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, eventId), title, color);
	}

}
