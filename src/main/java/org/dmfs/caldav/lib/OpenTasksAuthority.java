/*
 * Binds task-list rows of a content provider to sync settings and DAV resource properties for an
 * account. A static table pairs each property key with a handler built around a provider column;
 * the base class receives this table from getValueHandlers. shouldSync decides from the presence
 * of the "sync8" column. getContentUri scopes writes to the account held in the ACCOUNT value.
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

import org.dmfs.android.authorityservices.CursorEntityBinder;
import org.dmfs.android.authorityservices.model.SyncSettings;

public class OpenTasksAuthority extends CursorEntityBinder
{
	/**
	 * Built once in the static block and returned as the same instance to every binder.
	 */
	private static final Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> columnMappings;

	static
	{
		Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> entries = new HashMap<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>>(16);

		// client properties
		entries.put(SyncSettings.ACCOUNT,
			new h.a.a.l.b.AccountValueHandler(new h.a.a.l.column.StringColumn("account_name"), new h.a.a.l.column.StringColumn(
				"account_type")));

		// resource properties
		entries.put(app.dav.props.DavProperties.ResourceProperties.displayNameProp,
			new h.a.a.l.b.ColumnValueHandler<>(app.dav.props.DavProperties.ResourceProperties.displayNameProp, new h.a.a.l.column.StringColumn("list_name")));

		entries.put(h.a.d.color.ColorProperties.CalendarProperties.calendarColor,
			new h.a.a.l.b.ColumnValueHandler<>(h.a.d.color.ColorProperties.CalendarProperties.calendarColor, new h.a.a.l.column.IntegerColumn("list_color")));

		entries.put(SyncSettings.SYNCHRONIZATION,
			new h.a.a.l.b.ColumnValueHandler<>(SyncSettings.SYNCHRONIZATION, new h.a.a.l.column.BooleanColumn("sync_enabled")));

		entries.put(SyncSettings.VISIBILITY,
			new h.a.a.l.b.ColumnValueHandler<>(SyncSettings.VISIBILITY, new h.a.a.l.column.BooleanColumn("visible")));

		// The pending-operations handler is given the "sync8" blob column together with the
		// display-name and color keys.
		entries.put(SyncSettings.PENDING_OPERATIONS,
			new h.a.a.l.b.PendingOperationsHandler(SyncSettings.PENDING_OPERATIONS, new h.a.a.l.column.AuthorityBlobColumn("sync8", false),
				app.dav.props.DavProperties.ResourceProperties.displayNameProp, h.a.d.color.ColorProperties.CalendarProperties.calendarColor));

		columnMappings = entries;
	}


	public OpenTasksAuthority(Service context, Uri contentUri)
	{
		super(context, contentUri);
	}


	/**
	 * Context.getDrawable exists only from API 21, so older releases go through Resources; the
	 * annotation silences the lint check for the newer call.
	 */
	@SuppressLint("NewApi")
	@Override
	public Drawable getIcon(Context context)
	{
		if (Build.VERSION.SDK_INT < 21)
		{
			return context.getResources().getDrawable(DrawableIds.ic_32_opentasks_white);
		}
		return context.getDrawable(DrawableIds.ic_32_opentasks_white);
	}


	@Override
	protected Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> getValueHandlers()
	{
		return columnMappings;
	}


	@Override
	protected boolean shouldSync(ContentValues contentValues)
	{
		// Only values that include the "sync8" column, the one the pending-operations handler
		// uses, lead to a sync.
		return contentValues.containsKey("sync8");
	}


	@Override
	protected Uri getContentUri()
	{
		// Builds a sync-adapter URI scoped to the account taken from the bound ACCOUNT value.
		Account acc = getValue(SyncSettings.ACCOUNT);

		return contentUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
			.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, acc.type).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, acc.name)
			.build();
	}
}
