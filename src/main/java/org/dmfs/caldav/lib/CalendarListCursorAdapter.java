/*
 * Shows task lists from a cursor as rows with a name, a colored checkbox and a settings button,
 * and lets the user switch each list on or off. The column positions are looked up once from the
 * cursor given to the constructor. Taps only change checkedPositions, which bindView prefers over
 * the cursor's own visible and sync_enabled values. commit later turns every pending toggle into a
 * single batch of provider updates.
 */
package org.dmfs.caldav.lib;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shared.tasks.contract.TaskContract;

import androidx.cursoradapter.widget.CursorAdapter;

import org.dmfs.android.authorityservices.CommittableListAdapter;
import org.dmfs.android.widgets.LegacyColoredShapeCheckBox;

public class CalendarListCursorAdapter extends CursorAdapter implements CommittableListAdapter
{

	/**
	 * Column positions resolved once in the constructor; bindView and isPositionSelectable read
	 * later cursors at these same positions.
	 */
	private final int idColumnIndex;
	private final int nameColumnIndex;
	private final int visibleColumnIndex;
	private final int syncEnabledColumnIndex;
	private final int colorColumnIndex;

	/**
	 * Pending check states keyed by the row id cast to int, not by list position; null until the
	 * first toggle.
	 */
	private SparseBooleanArray checkedPositions;
	final Context mContext;
	final String authority;
	final Account account;


	public CalendarListCursorAdapter(Context context, String authority, Cursor c, Account account)
	{
		super(context, c, false);
		this.mContext = context;
		this.authority = authority;
		this.account = account;

		// getColumnIndex returns -1 for a column the cursor lacks.
		idColumnIndex = c.getColumnIndex("_id");
		nameColumnIndex = c.getColumnIndex("list_name");
		visibleColumnIndex = c.getColumnIndex("visible");
		syncEnabledColumnIndex = c.getColumnIndex("sync_enabled");
		colorColumnIndex = c.getColumnIndex("list_color");
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		final long id = cursor.getLong(idColumnIndex);
		final String name = cursor.getString(nameColumnIndex);
		final int color = cursor.getInt(colorColumnIndex);
		final boolean checked;
		// The order of the checks matters: a pending toggle wins over the stored columns. For
		// example, an untoggled row with visible=1 and sync_enabled=0 shows unchecked. Once it has
		// been tapped, the map value is shown instead.
		if (checkedPositions != null && checkedPositions.indexOfKey((int) id) >= 0)
		{
			checked = checkedPositions.get((int) id);
		}
		else if (cursor.getInt(visibleColumnIndex) > 0 && cursor.getInt(syncEnabledColumnIndex) > 0)
		{
			checked = true;
		}
		else
		{
			checked = false;
		}

		TextView title = (TextView) view.findViewById(android.R.id.text1);
		title.setText(name);

		LegacyColoredShapeCheckBox checkBox = (LegacyColoredShapeCheckBox) view.findViewById(android.R.id.checkbox);
		int idColumnIndex = cursor.getColumnIndex("list_color");
		int idColor = cursor.getInt(idColumnIndex);
		checkBox.setColor(idColor);
		checkBox.setChecked(checked);

		// add settings button callback
		view.findViewById(ViewIds.btn_settings).setOnClickListener(new EntitySettingsClickListener(this, id, name, color));
	}


	/**
	 * Flips the pending state of the row at this position and returns the new state.
	 */
	@Override
	public boolean isPositionSelectable(int position)
	{
		if (checkedPositions == null)
		{
			checkedPositions = new SparseBooleanArray(10);
		}

		// toggle the state of the item at this position
		final int id = (int) getItemId(position);
		final int index = checkedPositions.indexOfKey(id);
		final boolean switchValue;
		// With no pending entry, the current state comes from the cursor, using the same rule as
		// bindView. That way the first tap flips what is shown: visible=1 and sync_enabled=1 give
		// switchValue true, so false is stored and returned.
		if(index<0)
		{
			Cursor cursor = this.getCursor();
			cursor.moveToPosition(position);
			switchValue = cursor.getInt(visibleColumnIndex) > 0 && cursor.getInt(syncEnabledColumnIndex) > 0;
		}
		else
		{
			switchValue = checkedPositions.get(id);
		}
		checkedPositions.put(id, !switchValue);

		// Rebinds the rows so the new map value shows on screen.
		notifyDataSetChanged();

		return !switchValue;
	}


	@Override
	public View newView(Context context, Cursor arg1, ViewGroup parent)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(LayoutRes.entity_list_item, parent, false);
		return v;
	}


	/**
	 * Writes the pending toggles back. Nothing happens when nothing has been toggled yet.
	 */
	@Override
	public void commit()
	{
		synchronized (this)
		{
			if (checkedPositions != null && mContext != null)
			{
				// The URI carries the caller-is-sync-adapter flag and the account type and name,
				// so the updates are made on that account's behalf.
				Uri calendarUri = TaskContract.TaskLists.getContentUri(authority).buildUpon()
					.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
					.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name).build();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(checkedPositions.size());
				final int size = checkedPositions.size();
				for (int i = 0; i < size; ++i)
				{
					// Each pending entry sets visible and sync_enabled together to the same 0 or
					// 1.
					operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(calendarUri, checkedPositions.keyAt(i)))
						.withValue("visible", checkedPositions.valueAt(i) ? 1 : 0)
						.withValue("sync_enabled", checkedPositions.valueAt(i) ? 1 : 0).build());
				}
				try
				{
					mContext.getContentResolver().applyBatch(authority, operations);
					// Cleared only after the batch has been applied; if applyBatch throws, the
					// toggles stay pending for the next commit.
					checkedPositions.clear();
				}
				catch (RemoteException e)
				{
					// TODO handle this
				}
				catch (OperationApplicationException e)
				{
					// TODO handle this
				}
			}
		}
	}

}
