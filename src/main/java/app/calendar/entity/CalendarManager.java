/*
 * Wraps the Android calendar provider for one account: it reads calendars, events, reminders,
 * attendees and extended properties through cursors that it hands row by row to caller-supplied
 * listeners. It also queues calendar inserts and updates as provider operations. Account-scoped
 * URIs carry the account name, account type and the sync-adapter caller flag. Nothing is written
 * until flushBatches runs the parked batches and then the current one. loadCalendarEvents drives a
 * three-step read: first it collects ids and sync ids of the calendar's events, then it adds
 * deleted or unsynced ones, then it passes the matching rows to the listener.
 */
package app.calendar.entity;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import contacts.groups.BatchOperations;
import app.client.xml.ColumnKeys;
import app.sync.log.Log2;

/**
 * Instances hold state across calls: setTimeRange, setLastSyncTime, the queued batches and the
 * lazily filled deletedSyncIds cache all change what later calls do or return.
 */
public class CalendarManager implements EntityStore
{


    /**
     * The projection of an event without the mutators column.
     */
    private final static String[] EVENT_PROJECTION = { Events.ORIGINAL_SYNC_ID, Events.ACCOUNT_TYPE, Events.SYNC_DATA1, Events.RRULE, Events.LAST_DATE, Events.HAS_ALARM, Events.EXRULE,
        Events.RDATE, Events.ACCESS_LEVEL, Events.DTSTART, Events.TITLE, Events._ID, Events.HAS_ATTENDEE_DATA, Events._SYNC_ID, Events.DESCRIPTION, Events.ACCOUNT_NAME,
        Events.ORIGINAL_ID, Events.CALENDAR_ID, Events.EVENT_LOCATION, Events.DTEND, Events.ALL_DAY, Events.ORGANIZER, Events.ORIGINAL_ALL_DAY, Events.DELETED,
        Events.ORIGINAL_INSTANCE_TIME, Events.DIRTY, Events.DURATION, Events.AVAILABILITY, Events.SELF_ATTENDEE_STATUS, Events.EXDATE, Events.STATUS,
        Events.EVENT_TIMEZONE, Events.SYNC_DATA2 };

    /**
     * The projection of an event including the mutators column. It's used if the provider has that column.
     */
    private final static String[] EVENT_PROJECTION_MUTATORS = { Events.ORIGINAL_SYNC_ID, Events.ACCOUNT_TYPE, Events.SYNC_DATA1, Events.RRULE, Events.LAST_DATE, Events.HAS_ALARM, Events.EXRULE,
        Events.RDATE, Events.ACCESS_LEVEL, Events.DTSTART, Events.TITLE, Events._ID, Events.HAS_ATTENDEE_DATA, Events._SYNC_ID, Events.DESCRIPTION, Events.ACCOUNT_NAME,
        Events.ORIGINAL_ID, Events.CALENDAR_ID, Events.EVENT_LOCATION, Events.DTEND, Events.ALL_DAY, Events.ORGANIZER, Events.ORIGINAL_ALL_DAY, Events.DELETED,
        Events.ORIGINAL_INSTANCE_TIME, Events.DIRTY, Events.DURATION, Events.AVAILABILITY, Events.SELF_ATTENDEE_STATUS, Events.EXDATE, Events.STATUS,
        Events.EVENT_TIMEZONE, Events.SYNC_DATA2, "mutators" };

    /**
     * The projection of an event that is used if the mutators column is missing.
     */
    private final static String[] EVENT_PROJECTION_BASIC = EVENT_PROJECTION;

    /**
     * getCalendars reads this projection by position, so the order matters: 0 _ID, 1 _SYNC_ID
     * (url), 2 CAL_SYNC1 (sync token), 3 SYNC_EVENTS, 4 CALENDAR_COLOR, 5 NAME, 7 CAL_SYNC2 (time
     * zone), 8 CAL_SYNC10 (credentials blob) and 9 OWNER_ACCOUNT; getCalendars does not read index
     * 6, DIRTY.
     */
    private final static String[] CALENDAR_PROJECTION = { Calendars._ID, Calendars._SYNC_ID, Calendars.CAL_SYNC1, Calendars.SYNC_EVENTS, Calendars.CALENDAR_COLOR,
        Calendars.NAME, Calendars.DIRTY, Calendars.CAL_SYNC2, Calendars.CAL_SYNC10, Calendars.OWNER_ACCOUNT };

    /**
     * The columns CalendarEntity reads, SYNC_DATA1 being the ETag.
     */
    private final static String[] EVENT_SYNC_PROJECTION = { Events.ORIGINAL_SYNC_ID, Events._ID, Events._SYNC_ID, Events.SYNC_DATA1, Events.CALENDAR_ID, Events.DELETED, Events.DIRTY,
        Events.SYNC_DATA2 };

    /**
     * Each row that readAttachments hands to the RowReader carries these attendee columns.
     */
    private final static String[] ATTENDEE_PROJECTION = new String[] { Attendees.ATTENDEE_EMAIL, Attendees._ID, Attendees.ATTENDEE_RELATIONSHIP, Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_TYPE,
        Attendees.EVENT_ID, Attendees.ATTENDEE_NAME };

    /**
     * Each row that consumeExtras hands to the CursorConsumer carries these reminder columns.
     */
    private final static String[] REMINDER_PROJECTION = new String[] { Reminders._ID, Reminders.EVENT_ID, Reminders.MINUTES, Reminders.METHOD };

    private final Context context;
    private final ContentResolver resolver;
    /**
     * Most event queries and lookups go through this account-scoped URI, but loadCalendarEvents
     * queries the plain Events and Instances URIs instead.
     */
    private final Uri eventsUri;
    /**
     * The per-calendar update methods append the calendar id as a path segment to this URI to
     * target a single row.
     */
    private final Uri calendarsUri;
    private final Uri attendeesUri;
    private final Uri remindersUri;

    private final String accountType;
    private final String accountName;

    /**
     * This value is copied into each EventEditor when the editor is created, and it stays 0 until
     * setLastSyncTime is called.
     */
    private long lastSyncTime;
    /**
     * When both startTime and endTime are non-null, loadCalendarEvents reads instances inside this
     * window instead of all events.
     */
    private Time startTime;
    private Time endTime;
    /**
     * Holds full batches that are waiting to run; a LinkedHashSet keeps insertion order, so
     * flushBatches executes them in the order they were filled.
     */
    private Set<BatchOperations> pendingBatches = new LinkedHashSet<BatchOperations>();

    /**
     * Receives new operations. The calendar setters and insertCalendarWithOptions add to it
     * directly, while editors get it through getOrRotateBatch.
     */
    private BatchOperations currentBatch;


    /**
     * A null value means the cache for existsBySource has not been loaded yet; once filled, this
     * class never refreshes it.
     */
    private Set<String> deletedSyncIds = null;
    /**
     * Probed once in the constructor, this flag chooses between the two event projections in
     * fillEntities and fillEntitiesBySource.
     */
    private final boolean mutatorsSupported;


    /**
     * Contains some basic information of a local calendar.
     * 
     */
    public class CalendarInfo
    {
        public final long id;
        public final String name;
        /**
         * Built from the CAL_SYNC2 string, which is the same column setCalendarTimeZone writes
         * with CalendarCapabilities.toString().
         */
        public final CalendarCapabilities timeZone;
        /**
         * Comes from the calendar's _SYNC_ID, which insertCalendarWithOptions sets to the calendar
         * URL.
         */
        public final String url;
        public final String ownerAccount;
        /**
         * True only when the SYNC_EVENTS column equals exactly 1.
         */
        public final boolean syncEvents;
        public final int color;
        /**
         * Decoded from the CAL_SYNC10 blob that setCalendarCredentials writes.
         */
        public final org.dmfs.android.authorityservices.model.PendingOperations credentials;
        /**
         * Comes from CAL_SYNC1, the column setCalendarSyncToken writes.
         */
        public final String syncToken;


        /**
         * The parameter order differs from the field order (url comes before syncEvents,
         * ownerAccount before timeZone), and getCalendars passes arguments positionally, so any
         * change here must be mirrored there.
         */
        CalendarInfo(long id, String name, String url, boolean syncEvents, int color, String ownerAccount, String timeZone,  org.dmfs.android.authorityservices.model.PendingOperations credentials, String syncToken)
        {
            this.id = id;
            this.name = name;
            this.url = url;
            this.syncEvents = syncEvents;
            this.color = color;
            this.ownerAccount = ownerAccount;
            // The raw column string is wrapped on construction, so a calendar whose CAL_SYNC2 is
            // null still gets a CalendarCapabilities built from null.
            this.timeZone = new CalendarCapabilities(timeZone);
            this.credentials = credentials;
            this.syncToken = syncToken;
        }
    }


    /**
     * Create a new {@link CalendarManager} for a certain account.
     * 
     * @param context
     *            The {@link Context} to use for resolving resources and {@link ContentProvider}s.
     * @param accountName
     *            The calendar account's name.
     * @param accountType
     *            The calendar account's type.
     */
    public CalendarManager(Context context, String accountName, String accountType)
    {
        this.context = context;
        this.accountName = accountName;
        this.accountType = accountType;
        resolver = this.context.getContentResolver();
        // All four URIs carry the account name, the account type and CALLER_IS_SYNCADAPTER=true.
        // The provider requires the account parameters whenever the sync-adapter flag is set, and
        // the flag is what permits writing sync columns such as _SYNC_ID, CAL_SYNC1 and
        // CAL_SYNC10.
        calendarsUri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(Calendars.ACCOUNT_NAME, this.accountName)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, this.accountType).appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
        eventsUri = Events.CONTENT_URI.buildUpon().appendQueryParameter(Calendars.ACCOUNT_NAME, this.accountName)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, this.accountType).appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
        remindersUri = Reminders.CONTENT_URI.buildUpon().appendQueryParameter(Calendars.ACCOUNT_NAME, this.accountName)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, this.accountType).appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
        attendeesUri = Attendees.CONTENT_URI.buildUpon().appendQueryParameter(Calendars.ACCOUNT_NAME, this.accountName)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, this.accountType).appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();

        // Operations are grouped under the calendar authority and run only when flushBatches
        // executes them.
        currentBatch = new BatchOperations(resolver, android.provider.CalendarContract.AUTHORITY);

        // Constructing a manager therefore issues one provider query right away.
        mutatorsSupported = hasMutatorsColumn();
    }


    /**
     * Returns the current batch, but first parks it in pendingBatches and starts a fresh one once
     * it holds more than 100 operations. For example, at size 101 the next call rotates, while at
     * size 100 it does not. The size check runs only when a batch is handed out, so operations
     * added after that are not counted until the next call.
     */
    private BatchOperations getOrRotateBatch()
    {
        if (currentBatch.size() > 100)
        {
            pendingBatches.add(currentBatch);
            currentBatch = new BatchOperations(resolver, android.provider.CalendarContract.AUTHORITY);
        }
        return currentBatch;
    }


    /**
     * The AttendeeOperations works on the batch the caller passes in rather than on this manager's
     * batches, so its operations run whenever the caller executes that batch.
     */
    @Override
    public AttendeeOperations findEvent(long eventId, BatchOperations batchOperations)
    {
        return new AttendeeOperations(accountName, accountType, eventId, batchOperations);
    }


    /**
     * The editor receives lastSyncTime as it is at this moment; a later setLastSyncTime does not
     * reach editors that were already handed out.
     */
    @Override
    public EventEditor getEditor(long eventId)
    {
        return new EventEditor(this.accountName, this.accountType, eventId, lastSyncTime, getOrRotateBatch());
    }


    /**
     * This works like getEditor, but the editor is identified by source instead of by local event
     * id, and it uses the same possibly rotated batch.
     */
    @Override
    public EventEditor getEditorBySource(String source)
    {
        return new EventEditor(this.accountName, this.accountType, source, lastSyncTime, getOrRotateBatch());
    }


    /**
     * Find an event by its sync-id.
     * 
     * @param calendarId
     * @param syncId
     * @param listener
     * @return
     */
    public Long findEventIdBySyncId(long calendarId, String syncId, CursorListener listener)
    {
        // The query matches _SYNC_ID with syncId bound as an argument. Every matching row is
        // passed to addFromCursor, and the returned id is the one from the last row, or null when
        // nothing matches or the provider returns no cursor.
        Cursor cursor = resolver.query(eventsUri, EVENT_SYNC_PROJECTION, "_sync_id=? AND calendar_id=" + calendarId, new String[] { syncId }, null);
        if (cursor == null)
        {
            return null;
        }
        Long eventId = null;
        try
        {
            while (cursor.moveToNext())
            {
                listener.addFromCursor(cursor);
                eventId = cursor.getLong(cursor.getColumnIndex(Events._ID));
            }
            return eventId;
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Queues an update on the calendar row; like every setter here, it goes straight into
     * currentBatch and takes effect only when flushBatches runs.
     */
    public void setCalendarColor(long calendarId, int color)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.CALENDAR_COLOR, color);
        currentBatch.add(operationBuilder.build());
    }


    /**
     * Stores the capabilities as a string in CAL_SYNC2, and getCalendars reads that same column
     * back into CalendarInfo.timeZone.
     */
    public void setCalendarTimeZone(long calendarId, CalendarCapabilities calendarCapabilities)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.CAL_SYNC2, calendarCapabilities.toString());
        currentBatch.add(operationBuilder.build());
    }


    @Override
    public void consumeExtras(long eventId, CursorConsumer cursorConsumer)
    {
        // Hands each reminder row of the event to the consumer; when the provider returns no
        // cursor, the consumer is never called.
        Cursor cursor = resolver.query(remindersUri, REMINDER_PROJECTION, "event_id=?", new String[] { Long.toString(eventId) }, null);
        if (cursor == null)
        {
            return;
        }
        try
        {
            while (cursor.moveToNext())
            {
                cursorConsumer.consume(cursor);
            }
        }
        finally
        {
            cursor.close();
        }
    }


    @Override
    public void readAttachments(long eventId, RowReader rowReader)
    {
        // Hands each attendee row of the event to the reader; when the provider returns no cursor,
        // the reader is never called.
        Cursor cursor = resolver.query(attendeesUri, ATTENDEE_PROJECTION, "event_id=?", new String[] { Long.toString(eventId) }, null);
        if (cursor == null)
        {
            return;
        }
        try
        {
            while (cursor.moveToNext())
            {
                rowReader.readRow(cursor);
            }

        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Adds to the given sets the calendar's events that are flagged deleted or have neither
     * _SYNC_ID nor ORIGINAL_SYNC_ID. It only adds to the sets and never removes, so entries from
     * earlier steps stay.
     */
    public void collectDeletedEvents(long calendarId, CursorListener listener, Set<Long> deletedEventIds, Set<String> deletedEventSyncIds)
    {
        ArrayList<String> whereParts = new ArrayList<String>();
        ArrayList<String> selectionArgs = new ArrayList<String>();

        // the calendar
        whereParts.add("calendar_id=?");
        selectionArgs.add(Long.toString(calendarId));

        // deleted flagged or missing sync-id
        whereParts.add("(deleted=1 or (_sync_id is null and " + Events.ORIGINAL_SYNC_ID + " is null))");

        // The where parts are joined with "and". The parentheses around the second part keep its
        // "or" inside the calendar filter; without them, unsynced events of other calendars would
        // also match.
        Cursor cursor = resolver.query(eventsUri, EVENT_SYNC_PROJECTION, TextUtils.join(" and ", whereParts), selectionArgs.toArray(new String[selectionArgs.size()]), null);
        if (cursor == null)
        {
            return;
        }
        try
        {
            int idIndex = cursor.getColumnIndex("_id");
            int syncIdIndex = cursor.getColumnIndex(Events.ORIGINAL_SYNC_ID);
            while (cursor.moveToNext())
            {
                String syncId = cursor.getString(syncIdIndex);
                // A row with a null or empty ORIGINAL_SYNC_ID is recorded by its local id; any
                // other row is recorded by that ORIGINAL_SYNC_ID.
                if (TextUtils.isEmpty(syncId))
                {
                    deletedEventIds.add(cursor.getLong(idIndex));
                }
                else
                {
                    deletedEventSyncIds.add(syncId);
                }
            }
        }
        finally
        {
            cursor.close();
        }
    }


    @Override
    public void applyProperties(long eventId, RowHandler rowHandler)
    {
        // The extended-properties URI is rebuilt on every call, with the same account and
        // sync-adapter parameters as the other URIs.
        Uri extendedPropertiesUri = ExtendedProperties.CONTENT_URI.buildUpon().appendQueryParameter(Calendars.ACCOUNT_NAME, accountName).appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType)
            .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
        // A null projection returns every column, and the event id is concatenated into the
        // selection rather than bound; each matching row goes to applyRow.
        Cursor cursor = resolver.query(extendedPropertiesUri, null, "event_id=" + eventId, null, null);
        if (cursor == null)
        {
            return;
        }
        try
        {
            while (cursor.moveToNext())
            {
                rowHandler.applyRow(cursor);
            }
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Sets NAME and CALENDAR_DISPLAY_NAME to the same value, just as insertCalendarWithOptions
     * does.
     */
    public void setCalendarName(long calendarId, String displayName)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.NAME, displayName);
        operationBuilder.withValue(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        currentBatch.add(operationBuilder.build());
    }


    /**
     * Stores the token in CAL_SYNC1, which getCalendars returns as CalendarInfo.syncToken.
     */
    public void setCalendarSyncToken(long calendarId, String syncToken, boolean visible)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.CAL_SYNC1, syncToken);
        currentBatch.add(operationBuilder.build());
    }


    /**
     * Loads the events of a calendar whose id or sync id has been collected before and passes them to the listener. Events that are referred by sync id only are
     * loaded separately.
     */
    public void processRemoteEvents(long calendarId, Set<Long> localEventsUIDs, Set<String> localEventSyncIds, Set<Long> deletedLocalEventUIDs, Set<String> deletedLocalEventSyncIds,
        CursorListener listener)
    {
        // Reads every event of the calendar. It passes on rows whose local id is in
        // deletedLocalEventUIDs or whose _SYNC_ID is in deletedLocalEventSyncIds, and skips ids
        // already recorded in localEventsUIDs.
        Cursor cursor = resolver.query(eventsUri, EVENT_SYNC_PROJECTION, "calendar_id=" + calendarId, null, null);
        if (cursor == null)
        {
            return;
        }
        Set<String> deletedSyncIdsAll = new HashSet<String>();

        try
        {
            int idIndex = cursor.getColumnIndex(Events._ID);
            int syncIdIndex = cursor.getColumnIndex(Events._SYNC_ID);

            while (cursor.moveToNext())
            {

                Long eventId = cursor.getLong(idIndex);
                String syncId = cursor.getString(syncIdIndex);
                if (localEventsUIDs.contains(eventId))
                {
                    continue;
                }
                if (deletedLocalEventUIDs.contains(eventId) || deletedLocalEventSyncIds.contains(syncId))
                {
                    listener.addFromCursor(cursor);
                    // Recording the id keeps the same event from being passed twice, whether
                    // within this loop or by a later call that shares the set.
                    localEventsUIDs.add(eventId);
                    if (!TextUtils.isEmpty(syncId))
                    {
                        // Tracks which requested sync ids were found in this pass, so that
                        // afterwards only the remaining ones are looked up.
                        deletedSyncIdsAll.add(syncId);
                    }
                }
            }

            // For example, if the requested sync ids are {a, b, c} and the rows matched a and c,
            // only b is left to look up here. That lookup goes through findEventIdForSyncId, which
            // matches ORIGINAL_SYNC_ID instead of _SYNC_ID.
            Set<String> missingSyncIds = new HashSet<String>(deletedLocalEventSyncIds);
            missingSyncIds.removeAll(deletedSyncIdsAll);
            // now load missing events
            for (String syncId : missingSyncIds)
            {
                // Null or empty sync ids are skipped so that they do not turn into a lookup that
                // matches nothing.
                if (TextUtils.isEmpty(syncId))
                {
                    continue;
                }
                Log2.debug(TAG, "loading exception for " + syncId + " in calendar " + calendarId);
                // The returned id is not used; the call matters because it passes the first
                // matching row to the listener.
                findEventIdForSyncId(calendarId, syncId, listener);
            }
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Passing null stores null in CAL_SYNC10. Otherwise the value written with ColumnKeys.KEY is
     * stored, and getCalendars decodes it with the same key. An IOException is thrown before
     * anything is queued.
     */
    public void setCalendarCredentials(long calendarId, org.dmfs.android.authorityservices.model.PendingOperations pendingOperations) throws IOException
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.CAL_SYNC10, pendingOperations == null ? null : pendingOperations.write(ColumnKeys.KEY, true));
        currentBatch.add(operationBuilder.build());
    }


    /**
     * Changes only CALENDAR_ACCESS_LEVEL, setting ROOT for true and READ for false; SYNC_EVENTS
     * and VISIBLE are set by setCalendarSyncEnabled instead.
     */
    public void setCalendarSyncable(long calendarId, boolean syncEvents)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.CALENDAR_ACCESS_LEVEL, syncEvents ? Calendars.CAL_ACCESS_ROOT : Calendars.CAL_ACCESS_READ);
        currentBatch.add(operationBuilder.build());
    }


    /**
     * Set temporal boundary of the events of interest.
     * 
     * @param start
     * @param end
     */
    public void setTimeRange(Time start, Time end)
    {
        // Both values must be non-null for loadCalendarEvents to use the Instances window; if
        // either one is null, it reads all events of the calendar.
        this.startTime = start;
        this.endTime = end;
    }


    /**
     * Behaves the same as insertCalendarWithOptions with readOnly false, so the access level then
     * depends only on the URL.
     */
    public void insertCalendar(String name, String calendarUrl, int color, boolean synced)
    {
        insertCalendarWithOptions(name, calendarUrl, color, synced, false);
    }


    /**
     * calendarUrl must be non-null because its prefix and suffix are checked. The insert is only
     * queued, so the new calendar's id is not available from this call, and the calendar shows up
     * in getCalendars only after flushBatches runs.
     */
    public void insertCalendarWithOptions(String name, String calendarUrl, int color, boolean synced, boolean readOnly)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(calendarsUri);
        operationBuilder.withValue(Calendars.ACCOUNT_TYPE, accountType);
        operationBuilder.withValue(Calendars.ACCOUNT_NAME, accountName);
        operationBuilder.withValue(Calendars.OWNER_ACCOUNT, accountName);
        // Syncing and visibility follow the same flag here, just as in setCalendarSyncEnabled.
        operationBuilder.withValue(Calendars.SYNC_EVENTS, synced ? 1 : 0);
        operationBuilder.withValue(Calendars.VISIBLE, synced ? 1 : 0);

        // Read access is granted for one specific holiday-calendar URL or whenever readOnly is
        // set, and root access otherwise. For example, readOnly=true with any URL gives
        // CAL_ACCESS_READ.
        int accessLevel;

        // && binds tighter than ||, so readOnly alone is enough to select this branch.
        if (calendarUrl.startsWith("https://caldav.calendar.yahoo.com/") && calendarUrl.endsWith("/US%20Holidays/") || readOnly)
        {
            // read access for the US holidays calendar or on request
            accessLevel = Calendars.CAL_ACCESS_READ;
        }
        else
        {
            // top access
            accessLevel = Calendars.CAL_ACCESS_ROOT;
        }

        operationBuilder.withValue(Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        // The calendar URL becomes _SYNC_ID, which getCalendars returns as CalendarInfo.url.
        operationBuilder.withValue(Calendars._SYNC_ID, calendarUrl);
        operationBuilder.withValue(Calendars.NAME, name);
        operationBuilder.withValue(Calendars.CALENDAR_DISPLAY_NAME, name);
        operationBuilder.withValue(Calendars.CALENDAR_COLOR, color);
        currentBatch.add(operationBuilder.build());
    }

    private static final String TAG = "org.dmfs.calendar.CalendarManager";


    /**
     * Probes by querying only that column for _id=0, which matches no row. A column the provider
     * doesn't know makes the query throw, so any exception is read as missing, and a null cursor
     * also counts as missing.
     */
    public boolean hasMutatorsColumn()
    {
        try (Cursor cursor = resolver.query(eventsUri, new String[] { "mutators" }, "_id=0", null, null))
        {
            if (cursor == null)
            {
                return false;
            }
            // What moveToFirst returns does not matter; reaching this line means the provider
            // accepted the column.
            cursor.moveToFirst();
            Log2.info(TAG, "mutators column seems to be PRESENT");
            return true;
        }
        catch (Exception e)
        {
            Log2.info(TAG, "mutators column seems to be MISSING");
            return false;
        }
    }


    @Override
    public boolean fillEntities(long eventId, CursorListener listener)
    {
        // Returns false only when the provider gives no cursor; the result is true even when no
        // event has this id. Each matching row goes to loadFromCursor, while the sync-id lookups
        // use addFromCursor.
        Cursor cursor = resolver.query(eventsUri, (mutatorsSupported) ? EVENT_PROJECTION_MUTATORS : EVENT_PROJECTION_BASIC, "_id=?", new String[] { Long.toString(eventId) }, null);
        if (cursor == null)
        {
            return false;
        }
        try
        {
            while (cursor.moveToNext())
            {
                listener.loadFromCursor(cursor);
            }
        }
        finally
        {
            cursor.close();
        }
        return true;
    }


    @Override
    public boolean fillEntitiesBySource(String source, CursorListener listener)
    {
        // Matches ORIGINAL_SYNC_ID against source with no calendar filter, so rows from several
        // calendars can all reach the listener.
        Cursor cursor = resolver.query(eventsUri, (mutatorsSupported) ? EVENT_PROJECTION_MUTATORS : EVENT_PROJECTION_BASIC, Events.ORIGINAL_SYNC_ID + "=?", new String[] { source }, null);
        if (cursor == null)
        {
            return false;
        }
        try
        {
            while (cursor.moveToNext())
            {
                listener.loadFromCursor(cursor);
            }
        }
        finally
        {
            cursor.close();
        }
        return true;
    }


    @Override
    public AlarmOperations findCollection(long id, BatchOperations aBatchOperations)
    {
        // The AlarmOperations works on the batch the caller supplies, not on this manager's
        // batches.
        return new AlarmOperations(accountName, accountType, id, aBatchOperations);
    }


    public Long findEventIdForSyncId(long calendarId, String syncId, CursorListener listener)
    {
        // Matches ORIGINAL_SYNC_ID, whereas findEventIdBySyncId matches _SYNC_ID, and it stops at
        // the first row. The listener therefore sees at most one row, and its id is returned; the
        // result is null if there are no rows or no cursor.
        Cursor cursor = resolver.query(eventsUri, EVENT_SYNC_PROJECTION, Events.ORIGINAL_SYNC_ID + "=? AND calendar_id=" + calendarId, new String[] { syncId }, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            while (cursor.moveToNext())
            {
                listener.addFromCursor(cursor);
                // Returning from inside the loop still closes the cursor, because the finally
                // block runs.
                return cursor.getLong(cursor.getColumnIndex(Events._ID));
            }
        }
        finally
        {
            cursor.close();
        }
        return null;
    }


    /**
     * Load all events of a calendar and call the {@link CursorListener} to process them.
     * 
     * @param calendarId
     *            The calendar's id.
     * @param listener
     *            A {@link CursorListener} that actually consumes the events.
     */
    public void loadCalendarEvents(long calendarId, CursorListener listener)
    {
        Cursor cursor;
        // localEventsUIDs starts empty and is filled by processRemoteEvents as it passes rows on,
        // and 512 is only the initial capacity. The order of the three steps matters: the first
        // two fill the id and sync-id sets that the third one consumes.
        HashSet<Long> localEventsUIDs = new HashSet<Long>(512);
        HashSet<String> localEventSyncIds = new HashSet<String>(512);
        Set<Long> deletedLocalEventUIDs = new HashSet<Long>(512);
        Set<String> deletedEventSyncIds = new HashSet<String>(512);
        int idIndex;
        int syncIdIndex;

        if (startTime != null && endTime != null)
        {
            Uri.Builder uriBuilder = Instances.CONTENT_URI.buildUpon();

            // Instances URIs take the window's begin and end as millisecond path segments, in that
            // order.
            ContentUris.appendId(uriBuilder, startTime.toMillis(false));
            ContentUris.appendId(uriBuilder, endTime.toMillis(false));

            // A recurring event produces one row per instance inside the window, so an event id
            // can repeat; the sets absorb those duplicates.
            cursor = resolver.query(uriBuilder.build(), new String[] { Instances.CALENDAR_ID, Instances.EVENT_ID, Events.ORIGINAL_SYNC_ID, }, "calendar_id=" + Long.toString(calendarId),
                null, null);
            if (cursor == null)
            {
                return;
            }
            idIndex = cursor.getColumnIndex(Instances.EVENT_ID);
            syncIdIndex = cursor.getColumnIndex(Events.ORIGINAL_SYNC_ID);
        }
        else
        {
            // Without a window, every event of the calendar is read through the plain Events URI.
            Uri.Builder uriBuilder = Events.CONTENT_URI.buildUpon();
            cursor = resolver.query(uriBuilder.build(), new String[] { Events.CALENDAR_ID, Events._ID, Events.ORIGINAL_SYNC_ID, }, "calendar_id=" + Long.toString(calendarId), null, null);
            if (cursor == null)
            {
                return;
            }
            idIndex = cursor.getColumnIndex(Events._ID);
            syncIdIndex = cursor.getColumnIndex(Events.ORIGINAL_SYNC_ID);

        }
        try
        {
            while (cursor.moveToNext())
            {
                String syncId = cursor.getString(syncIdIndex);
                              
                // Rows without an ORIGINAL_SYNC_ID are recorded by local id, and all other rows by
                // that sync id.
                if (TextUtils.isEmpty(syncId))
                {
                    deletedLocalEventUIDs.add(cursor.getLong(idIndex));
                }
                else
                {                    
                	deletedEventSyncIds.add(syncId);
                }
            }
        }
        finally
        {
            // The cursor is closed before the next two steps run queries of their own.
            cursor.close();
        }

        // second step: collect all local events that are marked as deleted
        collectDeletedEvents(calendarId, listener, deletedLocalEventUIDs, deletedEventSyncIds);

        // third step: load the collected events
        processRemoteEvents(calendarId, localEventsUIDs, localEventSyncIds, deletedLocalEventUIDs, deletedEventSyncIds, listener);
    }


    /**
     * Sets SYNC_EVENTS and VISIBLE together, both to 1 or both to 0.
     */
    public void setCalendarSyncEnabled(long calendarId, boolean enabled)
    {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
            .newUpdate(calendarsUri.buildUpon().appendEncodedPath(Long.toString(calendarId)).build());
        operationBuilder.withValue(Calendars.SYNC_EVENTS, enabled ? 1 : 0);
        operationBuilder.withValue(Calendars.VISIBLE, enabled ? 1 : 0);
        currentBatch.add(operationBuilder.build());
    }


    /**
     * Runs the parked batches in fill order, then the current one, and ORs each boolean result
     * from execute() into pendingChanges. The flag is sticky: it stays true across flushes until
     * clearPendingChanges is called. currentBatch is executed in place and is not replaced.
     */
    public boolean flushBatches()
    {
        for (BatchOperations batchOperations : pendingBatches)
        {
            pendingChanges |= batchOperations.execute();
        }
        // Cleared so that the next flush does not run these batches again.
        pendingBatches.clear();
        pendingChanges |= currentBatch.execute();
        return pendingChanges;
    }


    public boolean hasDirtyEvents(long calendarId)
    {
        // LIMIT is appended through the sort-order argument because query has no separate limit
        // parameter, and one row is enough to answer the question.
        Cursor cursor = resolver.query(eventsUri, new String[] { Events.CALENDAR_ID, Events.DIRTY, Events.DELETED }, "calendar_id=" + calendarId + " and (" + Events.DIRTY + "!=0 or "
            + Events.DELETED + "!=0 )", null, "calendar_id LIMIT 1");
        if (cursor == null)
        {
            // When the provider returns no cursor, this reports true.
            return true;
        }
        try
        {
            return (cursor.getCount() > 0) ? true : false;
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Set by flushBatches and reset only by clearPendingChanges.
     */
    private boolean pendingChanges = false;


    /**
     * Tells whether source is the ORIGINAL_SYNC_ID of a deleted or dirty event. The first call
     * loads every such id the query returns into deletedSyncIds, and later calls answer from that
     * cache, so changes made after the first call are not seen.
     */
    @Override
    public boolean existsBySource(String source)
    {
        if (deletedSyncIds != null)
        {
            return deletedSyncIds.contains(source);
        }
        // The set is assigned before the query runs, so if the cursor is null the empty set stays
        // cached and every later call returns false.
        deletedSyncIds = new HashSet<String>();
        Cursor cursor = resolver.query(eventsUri, new String[] { Events.ORIGINAL_SYNC_ID }, "(deleted!=0 OR " + Events.DIRTY + "!=0) and " + Events.ORIGINAL_SYNC_ID + " is not null", null, null);
        if (cursor == null)
        {
            return false;
        }
        try
        {
            while (cursor.moveToNext())
            {
                deletedSyncIds.add(cursor.getString(0));
            }
        }
        finally
        {
            cursor.close();
        }
        return deletedSyncIds.contains(source);
    }


    public void setLastSyncTime(long lastSyncTime)
    {
        // Affects only editors created after this call.
        this.lastSyncTime = lastSyncTime;
    }


    public CalendarInfo[] getCalendars() throws IOException
    {
        // Column values are read by position in CALENDAR_PROJECTION, and a null cursor yields an
        // empty array instead of null.
        Cursor cursor = resolver.query(calendarsUri, CALENDAR_PROJECTION, Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
            new String[] { accountName, accountType }, null);
        if (cursor == null)
        {
            return new CalendarInfo[0];
        }
        try
        {
            // The array is sized from getCount, and counter fills exactly one slot per row.
            CalendarInfo[] result = new CalendarInfo[cursor.getCount()];

            int counter = 0;
            while (cursor.moveToNext())
            {
                org.dmfs.android.authorityservices.model.PendingOperations credentials = new org.dmfs.android.authorityservices.model.PendingOperations();
                // An IOException here propagates and abandons the whole listing, while the finally
                // block still closes the cursor.
                credentials.read(ColumnKeys.KEY, cursor.getBlob(8));
                // Maps positions onto fields as follows: 0 gives the id, 5 the name, 1 the url, 3
                // equal to 1 gives syncEvents, 4 the color, 9 the owner, 7 the time zone and 2 the
                // sync token.
                result[counter++] = new CalendarInfo(cursor.getLong(0), cursor.getString(5), cursor.getString(1), cursor.getInt(3) == 1, cursor.getInt(4), cursor.getString(9), cursor.getString(7), credentials, cursor.getString(2));
            }
            return result;
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Resets the changes flag of this manager. Doesn't affect the underlying calendar though.
     */
    public void clearPendingChanges()
    {
        // Changes only the in-memory flag that flushBatches sets.
        pendingChanges = false;

    }
}
