/*
 * Binds rows from the Calendars table to list items that show the calendar's name and visible
 * flag. Each row's settings button opens an edit screen for that calendar through
 * EditCalendarClickListener. Column indices are read once from the first cursor, so any cursor
 * later bound must have the same column layout.
 */
package org.dmfs.android.authorityservices;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.dmfs.carddav.lib.LayoutResources;
import org.dmfs.carddav.lib.ViewIds;

import androidx.cursoradapter.widget.CursorAdapter;

@TargetApi(14)
public class CalendarListAdapter extends CursorAdapter implements CommittableListAdapter
{
    final Context mContext;
    private final int idColumn;
    private final int nameColumn;
    private final int visibleColumn;
    private final int colorColumn;
    private final int accountTypeColumn;


    public CalendarListAdapter(Context context, Cursor c)
    {
        super(context, c, false);
        mContext = context;
        // getColumnIndex gives -1 for a column the cursor lacks.
        idColumn = c.getColumnIndex(Calendars._ID);
        nameColumn = c.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME);
        visibleColumn = c.getColumnIndex(Calendars.VISIBLE);
        colorColumn = c.getColumnIndex(Calendars.CALENDAR_COLOR);
        accountTypeColumn = c.getColumnIndex(Calendars.ACCOUNT_TYPE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(LayoutResources.entity_list_item, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor)
    {
        // visible counts as true for any value above 0. The value named authority is taken from
        // the ACCOUNT_TYPE column.
        long id = cursor.getLong(idColumn);
        String name = cursor.getString(nameColumn);
        int color = cursor.getInt(colorColumn);
        boolean visible = cursor.getInt(visibleColumn) > 0;
        String authority = cursor.getString(accountTypeColumn);

        try
        {
            ((TextView) view.findViewById(android.R.id.text1)).setText(name);
            ((Checkable) view.findViewById(android.R.id.checkbox)).setChecked(visible);
        }
        catch (Exception e)
        {
        }

        View settingsBtn = view.findViewById(ViewIds.btn_settings);
        // A new listener is attached on every bind, so recycled views always point at the calendar
        // id of the row they currently show.
        settingsBtn.setOnClickListener(new EditCalendarClickListener(this, authority, id));
    }

    @Override
    public void commit()
    {

    }

    @Override
    public boolean isPositionSelectable(int position)
    {
        // No row is selectable, whatever the position.
        return false;
    }

}
