package org.dmfs.caldav.lib;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.cursoradapter.widget.CursorAdapter;

import org.dmfs.android.authorityservices.CommittableListAdapter;
import org.dmfs.android.widgets.LegacyColoredShapeCheckBox;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarSelectionAdapter extends CursorAdapter implements CommittableListAdapter
{

	final Context mContext;
	final Account account;
	private final int idColumn;
	private final int displayNameColumn;
	private final int visibleColumn;
	private final int syncEventsColumn;
	private final int colorColumn;
	/**
	 * Holds pending choices keyed by calendar id cast to int. The map is created on the first
	 * toggle and kept until a commit succeeds.
	 */
	private SparseBooleanArray checkedPositions;


	public CalendarSelectionAdapter(Context context, Cursor c, Account account)
	{
		super(context, c, false);
		mContext = context;
		this.account = account;
		// Column indexes are resolved once from the constructor's cursor. A cursor swapped in
		// later must keep the same column order.
		idColumn = c.getColumnIndex(BaseColumns._ID);
		displayNameColumn = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
		visibleColumn = c.getColumnIndex(CalendarContract.Calendars.VISIBLE);
		syncEventsColumn = c.getColumnIndex("sync_events");
		colorColumn = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
	}


	@Override
	public boolean isPositionSelectable(int position)
	{
		boolean value;

		if (checkedPositions == null)
		{
			checkedPositions = new SparseBooleanArray(10);
		}
		// For a CursorAdapter the item id is the row's _id, so the key is the calendar id, not the
		// list position.
		long id = getItemId(position);
		int pos = (int) id;
		int idx = checkedPositions.indexOfKey(pos);
		if (idx < 0)
		{
			// determine default checked status from db if self is not in map

			Cursor cursor = getCursor();
			cursor.moveToPosition(position);

			// A calendar with visible 1 but sync_events 0 counts as unchecked, so its first toggle
			// records true.
			value = cursor.getInt(visibleColumn) > 0 && cursor.getInt(syncEventsColumn) > 0;
		}
		else
		{
			value = checkedPositions.get(pos);
		}

		// toggle the checked status
		checkedPositions.put(pos, !value); // will be put into the store on commit

		// Triggers a rebind so the checkbox shows the toggled state from the map.
		notifyDataSetChanged();

		// return the new checked status
		return !value;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		long id = cursor.getLong(idColumn);
		String displayName = cursor.getString(displayNameColumn);
		int color = cursor.getInt(colorColumn);

		boolean checked;

		if (checkedPositions != null && checkedPositions.indexOfKey((int) id) >= 0)
		{
			checked = checkedPositions.get((int) id);
		}
		else
		{
			checked = cursor.getInt(visibleColumn) > 0 && cursor.getInt(syncEventsColumn) > 0;

		}

		TextView title = (TextView) view.findViewById(android.R.id.text1);
		title.setText(displayName);

		LegacyColoredShapeCheckBox checkState = (LegacyColoredShapeCheckBox) view.findViewById(android.R.id.checkbox);
		checkState.setColor(cursor.getInt(colorColumn));
		checkState.setChecked(checked);

		// A new listener is created on every bind, carrying this row's id, name and color.
		// Recycled views therefore never open the wrong calendar.
		view.findViewById(ViewIds.btn_settings).setOnClickListener(new SettingsClickListener(this, id, displayName, color));
	}


	@Override
	public void commit()
	{
		// Locks the adapter while the map is read, written to the provider and cleared.
		synchronized (this)
		{
			if (checkedPositions == null || mContext == null)
			{
				return;
			}

			// Writes go through the sync-adapter form of the Calendars URI, which CalendarContract
			// requires to name the account type and account name.
			Uri calendarUri = CalendarContract.Calendars.CONTENT_URI
				.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
				.build();

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(checkedPositions.size());

			int size = checkedPositions.size();
			for (int i = 0; i < size; i++)
			{
				// Both columns receive the same value. For example, a map of {7: true, 9: false}
				// produces two updates: calendar 7 gets 1/1 and calendar 9 gets 0/0.
				ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(calendarUri, checkedPositions.keyAt(i)))
					.withValue(CalendarContract.Calendars.VISIBLE, checkedPositions.valueAt(i) ? 1 : 0)
					.withValue("sync_events", checkedPositions.valueAt(i) ? 1 : 0).build());
			}
			try
			{
				mContext.getContentResolver().applyBatch(CalendarContract.AUTHORITY, ops);
				// The map is cleared only after the batch succeeds. If it throws, the entries stay
				// and are sent again on the next commit.
				checkedPositions.clear();
			}
			catch (RemoteException e)
			{
				// TODO: handle exception
			}
			catch (OperationApplicationException e)
			{
				// TODO: handle exception
			}
		}
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{

		return LayoutInflater.from(context).inflate(R.layout.entity_list_item, parent, false);
	}

}
