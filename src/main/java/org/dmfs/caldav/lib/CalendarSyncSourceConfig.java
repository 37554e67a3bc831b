/*
 * Describes how a row of the calendar provider maps onto generic sync-settings properties for the
 * entity binder base class. A static table, built once, pairs each property key with a handler
 * over named columns. The account comes from the account name and type columns. Display name,
 * color, the sync and visibility flags, and pending operations stored in cal_sync10 come from
 * single columns. The base class reads the table through getValueHandlers, asks shouldSync about
 * pending changes, and writes through the account-scoped sync-adapter URI from getContentUri.
 */
package org.dmfs.caldav.lib;

import app.client.xml.ColumnKeys;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.util.HashMap;
import java.util.Map;

public class CalendarSyncSourceConfig extends org.dmfs.android.authorityservices.CursorEntityBinder
{

	/**
	 * Built once when the class initializes and shared by every instance.
	 */
	private final static Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> FIELD_MAPPINGS = createMappings();


	private static Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> createMappings()
	{
		Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> fieldMappings = new HashMap<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>>(16);

		// The account value combines two string columns, the account name and the account type.
		fieldMappings.put(org.dmfs.android.authorityservices.model.SyncSettings.ACCOUNT, new h.a.a.l.b.AccountValueHandler(new h.a.a.l.column.StringColumn(CalendarContract.Calendars.ACCOUNT_NAME), new h.a.a.l.column.StringColumn(
			CalendarContract.Calendars.ACCOUNT_TYPE)));

		ColumnKeys<String> displayNameProp = app.dav.props.DavProperties.ResourceProperties.displayNameProp;
		fieldMappings.put(displayNameProp, new h.a.a.l.b.ColumnValueHandler<>(displayNameProp, new h.a.a.l.column.StringColumn(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));

		ColumnKeys<Integer> calendarColorProp = h.a.d.color.ColorProperties.CalendarProperties.calendarColor;
		fieldMappings.put(calendarColorProp, new h.a.a.l.b.ColumnValueHandler<>(calendarColorProp, new h.a.a.l.column.IntegerColumn(CalendarContract.Calendars.CALENDAR_COLOR)));

		ColumnKeys<Boolean> syncProp = org.dmfs.android.authorityservices.model.SyncSettings.SYNCHRONIZATION;
		// The synchronization flag is stored in the sync_events column.
		fieldMappings.put(syncProp, new h.a.a.l.b.ColumnValueHandler<>(syncProp, new h.a.a.l.column.BooleanColumn("sync_events")));

		ColumnKeys<Boolean> visibleProp = org.dmfs.android.authorityservices.model.SyncSettings.VISIBILITY;
		fieldMappings.put(visibleProp, new h.a.a.l.b.ColumnValueHandler<>(visibleProp, new h.a.a.l.column.BooleanColumn(CalendarContract.Calendars.VISIBLE)));

		ColumnKeys syncStateProp = org.dmfs.android.authorityservices.model.SyncSettings.PENDING_OPERATIONS;
		// Pending operations live in the cal_sync10 column. Their handler also receives the
		// display-name and color keys.
		fieldMappings.put(
			syncStateProp,
			new h.a.a.l.b.PendingOperationsHandler(syncStateProp, new h.a.a.l.column.AuthorityBlobColumn("cal_sync10", false), displayNameProp,
				calendarColorProp));

		return fieldMappings;
	}


	public CalendarSyncSourceConfig(Service service, Uri contentUri)
	{
		super(service, contentUri);
	}


	@SuppressLint("NewApi")
	@Override
	public Drawable getIcon(Context context)
	{
		// Context.getDrawable exists only from Lollipop on, so older releases use the Resources
		// variant.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{

			return context.getResources().getDrawable(R.drawable.ic_32_caldav_sync_white);
		}
		else
		{
			return context.getDrawable(R.drawable.ic_32_caldav_sync_white);
		}
	}


	@Override
	protected Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> getValueHandlers()
	{
		return FIELD_MAPPINGS;
	}


	@Override
	protected boolean shouldSync(ContentValues pendingOperations)
	{
		// Only changes that include cal_sync10 cause a sync. A set holding only the visible flag
		// returns false.
		return pendingOperations.containsKey("cal_sync10");
	}


	@Override
	protected Uri getContentUri()
	{
		// sync adapter URI for the account of this entity
		Account account = getValue(org.dmfs.android.authorityservices.model.SyncSettings.ACCOUNT);
		// Requires the ACCOUNT value to be present, because its type and name become query
		// parameters of the sync-adapter URI.
		return contentUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
			.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
			.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name).build();
	}

}
