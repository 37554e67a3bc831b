/*
 * Describes how synchronisation settings map onto Calendars table columns. A static map pairs each
 * setting key with a ValueHandler bound to one column, such as the account name and type, display
 * name, color, sync_events, visible, and the cal_sync10 blob for pending operations. The
 * CursorEntityBinder base reads that map, decides from shouldSync whether a row is handled, and
 * writes through getContentUri.
 */
package org.dmfs.android.authorityservices;

import app.client.xml.ColumnKeys;
import android.accounts.Account;
import android.app.Service;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import h.a.a.l.column.StringColumn;
import h.a.a.l.b.ValueHandler;
import h.a.a.l.b.ColumnValueHandler;

import org.dmfs.android.authorityservices.model.SyncSettings;

import java.util.HashMap;
import java.util.Map;

public class CalendarSyncService extends CursorEntityBinder
{
    /**
     * Built once when the class loads and shared by every instance, because the mappings do not
     * depend on the context or the entity URI.
     */
    private static final Map<ColumnKeys<?>, ValueHandler<?>> columnMappings;

    static
    {
        columnMappings = buildColumnMappings();
    }


    public CalendarSyncService(Service context, Uri entityUri)
    {
        super(context, entityUri);
    }


    private static Map<ColumnKeys<?>, ValueHandler<?>> buildColumnMappings()
    {
        // PendingOperationsHandler receives the display-name and color keys as well as the
        // cal_sync10 column. Those are the two keys the settings screen edits.
        Map<ColumnKeys<?>, ValueHandler<?>> map = new HashMap<ColumnKeys<?>, ValueHandler<?>>(16);
        map.put(SyncSettings.ACCOUNT, new h.a.a.l.b.AccountValueHandler(new StringColumn("account_name"), new StringColumn("account_type")));
        map.put(app.dav.props.DavProperties.ResourceProperties.displayNameProp, new ColumnValueHandler<>(app.dav.props.DavProperties.ResourceProperties.displayNameProp, new StringColumn("calendar_displayName")));
        map.put(h.a.d.color.ColorProperties.CalendarProperties.calendarColor, new ColumnValueHandler<>(h.a.d.color.ColorProperties.CalendarProperties.calendarColor, new h.a.a.l.column.IntegerColumn("calendar_color")));
        map.put(SyncSettings.SYNCHRONIZATION, new h.a.a.l.b.ColumnValueHandler<>(SyncSettings.SYNCHRONIZATION, new h.a.a.l.column.BooleanColumn("sync_events")));
        map.put(SyncSettings.VISIBILITY, new h.a.a.l.b.ColumnValueHandler<>(SyncSettings.VISIBILITY, new h.a.a.l.column.BooleanColumn("visible")));
        map.put(SyncSettings.PENDING_OPERATIONS, new h.a.a.l.b.PendingOperationsHandler(SyncSettings.PENDING_OPERATIONS, new h.a.a.l.column.AuthorityBlobColumn("cal_sync10",
                false), app.dav.props.DavProperties.ResourceProperties.displayNameProp, h.a.d.color.ColorProperties.CalendarProperties.calendarColor));
        return map;
    }


    @Override
    protected Map<ColumnKeys<?>, ValueHandler<?>> getValueHandlers()
    {
        return columnMappings;
    }


    @Override
    protected boolean shouldSync(ContentValues values)
    {
        // A row counts only when its values contain the cal_sync10 column. A key present with a
        // null value still counts, because containsKey checks only for the key.
        return values.containsKey("cal_sync10");
    }


    @Override
    protected Uri getContentUri()
    {
        // Requires the ACCOUNT value to be present already. A null account would fail when its
        // type is read.
        Account account = getValue(SyncSettings.ACCOUNT);

        // CALLER_IS_SYNCADAPTER=true, together with the account type and name, is how the Calendar
        // provider recognises sync-adapter writes. It then lets those writes reach sync columns
        // such as cal_sync10.
        return contentUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(Calendars.ACCOUNT_TYPE, account.type)
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account.name).build();
    }

}
