/*
 * Opens the settings screen for one task-list row. On a click it appends rowId to the task-list
 * content URI for the owning adapter's authority. It then passes that URI, the adapter's context
 * and account, the account type and the flags to DavEntitySettingsActivity.start.
 */
package org.dmfs.caldav.lib;

import android.content.ContentUris;
import android.view.View;

import shared.tasks.contract.TaskContract;
import org.dmfs.android.authorityservices.DavEntitySettingsActivity;

/**
 * Click listener to start {@link DavEntitySettingsActivity} for a given entity.
 */
class EntitySettingsClickListener implements View.OnClickListener
{
	final String accountType;
	final long rowId;
	final CalendarListCursorAdapter owner;
	final int flags;


	EntitySettingsClickListener(CalendarListCursorAdapter owner, long rowId, String accountType, int flags)
	{
		this.owner = owner;
		this.rowId = rowId;
		this.accountType = accountType;
		this.flags = flags;
	}


	@Override
	public void onClick(View v)
	{
		// The adapter's context, account and authority are read at click time rather than when the
		// listener is built, so a click uses whatever values the adapter holds then.
		DavEntitySettingsActivity.start(owner.mContext, owner.account, ContentUris.withAppendedId(TaskContract.TaskLists.getContentUri(owner.authority), rowId),
			accountType, flags);
	}

}
