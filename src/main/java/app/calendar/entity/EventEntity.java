/*
 * Represents one calendar event and carries it between a provider row and a remote item. Reading a
 * row goes through addFromCursor: it fills in the identity fields, then loadFromCursor turns each
 * column into a keyed child item in `entities`, and then the store adds alarms, extended
 * attributes and attendees through consume, applyRow and readRow. A remote item comes in through
 * attach, which copies its identity and wraps each of its children through nextEntity. run() reads
 * all children into column values and inserts, updates or deletes the row with an EventEditor. It
 * then commits the child alarms, attendees and attributes in the same batch. The `dirty`,
 * `deleted` and `rowId` fields decide which of those actions run() takes.
 */
package app.calendar.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.FlaggedItem;
import h.a.x.entity.event.LabeledItem;
import h.a.x.entity.event.MethodItem;
import h.a.x.entity.event.NamedItem;
import h.a.x.entity.event.SummaryItem;
import h.a.x.entity.event.TimedItem;
import h.a.x.entity.event.TimestampListItem;
import h.a.x.entity.event.WeightedItem;
import android.provider.CalendarContract.Events;
import org.dmfs.norvavo.icalendar.ICalDuration;
import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.norvavo.icalendar.DateTimeListEntity;
import org.dmfs.norvavo.icalendar.LargeYearTime;
import org.dmfs.norvavo.icalendar.TimezoneUtils;

/**
 * Calendar event entity.
 */
public class EventEntity implements LabeledItem, EntityContainer, CursorListener, CursorConsumer, RowReader,
        RowHandler
{

    /**
     * Base64-decoded ORIGINAL_SYNC_ID, or the remote item's tooltip() when that item is expired; a
     * non-empty value makes isExpired() true, so describe() becomes this value plus "@" plus the
     * recurrence id in millis.
     */
    private String originalSource;
    /**
     * Decoded _sync_id; it is set to null when decoding fails or the text doesn't start with
     * "http", and replaced by originalSource when that column is present.
     */
    private String sourceUrl;
    /**
     * Comes from SYNC_DATA1 or from the remote key(); writeEntry only acts when the incoming id
     * differs from this one.
     */
    private String syncId;
    /**
     * Read from sync_data2 and written back to it by run() and writeEntry() whenever it is
     * non-null.
     */
    private String uid;

    /**
     * Kept so readRow can compare each attendee's summarize() against it, ignoring case.
     */
    private String organizer;

    /**
     * The entity type: 1 unchanged, 2 without source, 3 dirty, 4 deleted, 6 created from a remote entity.
     */
    private int entityType;

    /**
     * Whether alarms have been loaded for this event.
     */
    private boolean hasException = false;
    /**
     * OR-accumulated in readRow: it turns true once one attendee differs from a non-null
     * organizer, and nothing shown here resets it.
     */
    private boolean hasForeignAttendee = false;
    /**
     * Set by applyRow and by the three attachment types in nextEntity; run() then writes
     * customAppPackage and customAppUri, and otherwise writes null to both.
     */
    private boolean hasExtendedAttributes = false;
    private boolean forceFlag = false;

    /**
     * Set when loading replaced status 0 by 1. It is written back on writeEntry().
     */
    private boolean statusForced = false;
    /**
     * Flag to indicate if this entity has pending changes.
     */
    private boolean dirty = false;
    /**
     * Set by markDeleted; run() then deletes the provider row instead of writing values.
     */
    private boolean deleted = false;
    private boolean loaded = false;

    /**
     * The recurrence ID of this event.
     */
    private Time recurrenceId = null;

    /**
     * Raw eventStatus value after the optional 0-to-1 replacement.
     */
    private int status;

    /**
     * List of all exception times.
     */
    private List<Time> exdates;
    /**
     * Child items in insertion order; the add methods append without replacing, so when run()
     * reads several items with the same key, the last one wins.
     */
    private final ArrayList<Item> entities = new ArrayList<>();
    private EntityStore store;
    /**
     * -1 means there is no provider row yet: run() then inserts, and the child operations point at
     * the insert through its reference index.
     */
    private long rowId = -1;

    /**
     * Create an event from DB cursor.
     */
    public EventEntity(Cursor c, EntityStore store)
    {
        // The store must be assigned before addFromCursor, because that method calls
        // store.consumeExtras, applyProperties and readAttachments.
        this.store = store;
        addFromCursor(c);
    }

    /**
     * Rejects any item that is not a LabeledItem with an IOException, marks the entity as type 6,
     * and lets attach copy the identity and children; attach also sets dirty, so the next run()
     * writes the event.
     */
    public EventEntity(Item vEvent, EntityStore map) throws Exception
    {
        if (!isCompatible(vEvent))
        {
            throw new IOException("incompatible syncClass");
        }
        entityType = 6;
        sourceUrl = vEvent.describe();
        syncId = vEvent.key();
        this.store = map;
        attach(vEvent);
    }

    /**
     * Ignores its argument and returns syncId.
     */
    @Override
    public String findValue(String str)
    {
        return syncId;
    }

    @Override
    public String key()
    {
        return syncId;
    }

    /**
     * Returns originalSource; attach on another EventEntity reads it through tooltip() when this
     * event is expired.
     */
    @Override
    public String tooltip()
    {
        return originalSource;
    }

    /**
     * Reads every supported event column into a keyed child item. entityType and originalSource
     * must already be set, because the status step checks entityType == 2 and the recurrence step
     * checks originalSource; addFromCursor sets both before it calls this.
     */
    @Override
    public void loadFromCursor(Cursor c)
    {

        String tzId = TimezoneUtils.normalize(
                c.getString(c.getColumnIndex("eventTimezone")));

        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE",
                tzId);

        // A null or non-numeric dtstart makes Long.parseLong throw NumberFormatException out of
        // this method, unlike dtend below.
        Time start = new LargeYearTime("UTC");
        start.set(Long.parseLong(c.getString(c.getColumnIndex("dtstart"))));

        addTimeValue(
                "org.dmfs.sync.entities.calendar.SyncTimeValue:START",
                start);
        // dtend can be null, for example when the row uses a duration. The parse then fails, no
        // END item is added and end goes back to null, so the all-day and timezone steps skip it.
        Time end = null;
        try
        {
            end = new LargeYearTime("UTC");
            end.set(Long.parseLong(
                    c.getString(c.getColumnIndex("dtend"))));
            addTimeValue(
                    "org.dmfs.sync.entities.calendar.SyncTimeValue:END",
                    end);
        }
        catch (NumberFormatException e)
        {
            end = null;
        }

        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:DURATION",
                c.getString(c.getColumnIndex("duration")));

        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION",
                c.getString(c.getColumnIndex("description")));

        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:TITLE",
                c.getString(c.getColumnIndex("title")));

        organizer = c.getString(c.getColumnIndex("organizer"));
        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER",
                organizer);

        // RDATE text is parsed into UTC times; the list is kept here so the all-day step below can
        // flag midnight entries.
        List<Time> rdates = DateTimeListEntity.parseTimes(
                c.getString(c.getColumnIndex("rdate")), "UTC");

        addTimeListValue(
                "org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE",
                rdates);
        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:RRULE",
                c.getString(c.getColumnIndex("rrule")));

        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION",
                c.getString(c.getColumnIndex("eventLocation")));

        // Also kept in the field; the all-day step changes these Time objects in place after they
        // have been handed to the EXDATE item.
        exdates = DateTimeListEntity.parseTimes(
                c.getString(c.getColumnIndex("exdate")), "UTC");

        addTimeListValue(
                "org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE",
                exdates);
        addStringValue(
                "org.dmfs.sync.entities.calendar.SyncTextValue:EXRULE",
                c.getString(c.getColumnIndex("exrule")));
        // PRIVACY carries ACCESS_LEVEL and VISIBILITY carries AVAILABILITY; run() writes them back
        // to the same columns.
        addIntValue(
                "org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY",
                c.getInt(c.getColumnIndex(Events.ACCESS_LEVEL)));
        addIntValue(
                "org.dmfs.sync.entities.calendar.SyncIntValue:VISIBILITY",
                c.getInt(c.getColumnIndex(Events.AVAILABILITY)));

        uid = c.getString(c.getColumnIndex("sync_data2"));
        Log2.debug("org.dmfs.calendar.Event", "loaded UID  " + uid);

        // A null eventStatus adds no STATUS item, so run() falls back to its default status of 1.
        if (!c.isNull(c.getColumnIndex("eventStatus")))
        {
            status = c.getInt(
                    c.getColumnIndex("eventStatus"));

            // For events without a source, status 0 is stored as 1 when fixEventState is set.
            // statusForced makes writeEntry() write 1 too.
            if (entityType == 2 && status == 0
                    && CalDavSyncAdapter.fixEventState)
            {
                statusForced = true;
                status = 1;
            }

            addIntValue(
                    "org.dmfs.sync.entities.calendar.SyncIntValue:STATUS",
                    status);
        }

        boolean allDay = c.getInt(c.getColumnIndex("allDay")) != 0;

        addBoolValue(
                "org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ALLDAY",
                c.getInt(c.getColumnIndex("allDay")) != 0);

        // Only list entries at exactly 00:00:00 in UTC become all-day: an exdate at 00:00:00Z is
        // flagged, and one at 09:30:00Z stays timed.
        if (allDay)
        {
            start.allDay = true;
            if (end != null)
            {
                end.allDay = true;
            }
            for (Time t : exdates)
            {
                if (t.hour == 0 && t.minute == 0 && t.second == 0 && "UTC".equals(
                        t.timezone))
                {
                    t.allDay = true;
                }
            }
            for (Time t : rdates)
            {
                if (t.hour == 0 && t.minute == 0 && t.second == 0 && "UTC".equals(
                        t.timezone))
                {
                    t.allDay = true;
                }
            }
        }

        // Timed events have start and end moved into the event's own timezone, while all-day
        // values stay in UTC; since the Time objects are already held by the START and END items,
        // those items see the change too.
        if (tzId != null && !allDay)
        {
            start.switchTimezone(tzId);
            if (end != null)
            {
                end.switchTimezone(tzId);
            }
        }

        try
        {

            // A recurrence id is built only for exception rows, meaning rows with a non-empty
            // originalSource; other rows just get checked for an originalInstanceTime of 0.
            int idxOrigTime = c.getColumnIndex("originalInstanceTime");

            if (!c.isNull(idxOrigTime) && originalSource != null && !originalSource.isEmpty())
            {
                recurrenceId = new LargeYearTime("UTC");
                recurrenceId.set(Long.parseLong(c.getString(idxOrigTime)));

                // check all day status
                int idxOrigAllDay = c.getColumnIndex("originalAllDay");

                // The original instance counts as all-day when originalAllDay is non-zero, or when
                // this event is all-day and that column is empty.
                if ((allDay && TextUtils.isEmpty(
                        c.getString(idxOrigAllDay))) || c.getInt(idxOrigAllDay) != 0)
                {

                    // all-day original instance: drop the time part, rounding up after noon
                    if (recurrenceId.hour != 0 || recurrenceId.minute != 0 || recurrenceId.second != 0)
                    {
                        // Drops the time part and moves to the next day after noon: 23:00 on day 5
                        // becomes day 6 at 00:00, while 12:00 on day 5 stays day 5.
                        int month = recurrenceId.month;
                        int day = recurrenceId.monthDay;
                        if (recurrenceId.hour > 12)
                        {
                            day++;
                        }
                        int year = recurrenceId.year;

                        recurrenceId.clear("UTC");
                        recurrenceId.set(day, month, year);

                        // Carries an overflowing day into the next month, so day 31 + 1 of a
                        // 31-day month becomes day 1 of the following month.
                        recurrenceId.normalize(false);
                    }

                    recurrenceId.allDay = true;
                }

                Log2.debug(
                        "org.dmfs.calendar.Event",
                        "orig "
                                + c.getString(
                                idxOrigAllDay) + " allday " + allDay + " origallday " + recurrenceId.allDay);
                addTimeValue(
                        "org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID",
                        recurrenceId);

                addBoolValue(
                        "org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ORIG_ALLDAY",
                        c.getInt(
                                c.getColumnIndex("originalAllDay")) == 1);
            }
            else if (originalSource != null && !originalSource.isEmpty())
            {
                Log2.debug("org.dmfs.calendar.Event",
                        "Invalid event found: Exception without exception time.\nSee below for details:");
                Log2.debug("org.dmfs.calendar.Event", " ------------ start of event data ------------ ");
                for (
                        int i = 0; i
                        < c.getColumnCount(); i++)
                {
                    Log2.debug("org.dmfs.calendar.Event", c.getColumnName(i) + " : " + c.getString(i));
                }
                Log2.debug("org.dmfs.calendar.Event", " ------------- end of event data ------------- ");
            }
            else if (!c.isNull(idxOrigTime) && c.getLong(idxOrigTime) == 0)
            {
                Log2.error("org.dmfs.calendar.Event", "originalInstanceTime with value 0 detected! Event is: '" + c.getString(
                        c.getColumnIndex("title")) + "'");
            }
        }
        catch (NumberFormatException e)
        {

        }
    }

    @Override
    public void addEntities(List<Item> entities)
    {

    }

    @Override
    public boolean isValid()
    {

        return false;
    }

    /**
     * The add methods below each append a new typed child item under the given key and leave any
     * earlier item with the same key in place.
     */
    public void addBoolValue(String key, boolean val)
    {
        entities.add(new FlagEntityImpl(key, val));
    }

    public void addIntValue(String key, int val)
    {
        entities.add(new VersionedKeyEntity(key, val));
    }

    public void addStringValue(String key, String val)
    {
        entities.add(new SyncItem(key, val));
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void addTimeValue(String key, Time val)
    {
        entities.add(new SingleTimeEntity(key, val));
    }

    public void addTimeListValue(String key, List<Time> val)
    {
        entities.add(new TimeListEntity(key, val));
    }

    /**
     * Only acts when the id has changed. It stores the new source and id, and for an existing row
     * it queues an update that also writes the replaced status and the uid.
     */
    @Override
    public void writeEntry(String sourceUrl, String syncId) throws IOException
    {
        if (!TextUtils.equals(this.syncId, syncId))
        {
            this.syncId = syncId;
            this.sourceUrl = sourceUrl;
            if (rowId != -1)
            {
                EventEditor ed = store.getEditor(rowId);
                ContentProviderOperation.Builder op = ed.updateEvent(this.sourceUrl, this.syncId, isExpired());
                if (statusForced)
                {
                    op.withValue("eventStatus", 1);
                }
                if (uid != null)
                {
                    op.withValue("sync_data2", uid);
                }
                ed.applyPendingOperation();
            }
        }
    }

    /**
     * Returns a new array, so callers can't change the child list through it.
     */
    @Override
    public Item[] getEntities()
    {
        return entities.toArray(new Item[0]);
    }

    /**
     * Alarms, attendees and extended attributes that are in the list are only marked, so run() can
     * still commit their removal; anything else is taken out of the list, and an item not in the
     * list changes nothing.
     */
    @Override
    public void removeEntity(Item entity)
    {
        if (entities.contains(entity) && entity instanceof AlarmEntity)
        {
            ((AlarmEntity) entity).markForRemoval();
        }
        else if (entities.contains(entity) && entity instanceof AttendeeEntity)
        {
            ((AttendeeEntity) entity).markForRemoval();
        }
        else if (entities.contains(entity) && entity instanceof ExtendedAttribute)
        {
            ((ExtendedAttribute) entity).markForRemoval();
        }
        else
        {
            entities.remove(entity);
        }
    }

    /**
     * Each alarm row becomes an AlarmEntity; hasException is set so addFromCursor skips the
     * default alarm.
     */
    @Override
    public void consume(Cursor data)
    {
        AlarmEntity entity = new AlarmEntity(data);
        hasException = true;
        entities.add(entity);
    }

    /**
     * Adds the attendee, and sets hasForeignAttendee when a non-null organizer differs from the
     * attendee's summarize(), ignoring case; a null organizer never sets it.
     */
    @Override
    public void readRow(Cursor row)
    {
        AttendeeEntity entity = new AttendeeEntity(row);
        entities.add(entity);
        hasForeignAttendee = hasForeignAttendee | (organizer != null && !organizer.equalsIgnoreCase(
                entity.summarize()));
    }

    /**
     * Compares describe() strings, so exceptions match on originalSource@millis and other events
     * on sourceUrl.
     */
    @Override
    public boolean matches(Item vEvent) throws Exception
    {

        return isCompatible(vEvent) && TextUtils.equals(describe(), vEvent.describe());
    }

    /**
     * Only an unchanged event (type 1) can be related; the cast to LabeledItem runs only after
     * matches has passed isCompatible, because && short-circuits.
     */
    @Override
    public boolean isRelatedTo(Item local) throws Exception
    {
        return entityType == 1 && matches(local)
                && TextUtils.equals(key(), ((LabeledItem) local).key());
    }

    /**
     * Returns true when it wrote to the provider. A deleted event is removed first; otherwise all
     * children are read into column values, and only when a change flag is found is the event
     * written and its children committed.
     */
    @Override
    public boolean run(CancelFlag shutdown) throws Exception
    {

        // Deletes the row, clears both flags and resets rowId to -1, so a later run() would insert
        // again.
        if (deleted)
        {
            EventEditor ed = store.getEditor(rowId);
            ed.deleteEvent();
            ed.applyPendingOperation();

            dirty = false;
            deleted = false;

            rowId = -1;

            return true;
        }

        // Defaults for keys that have no child item: status 1, privacy 0, visibility 0, hasAlarm
        // 0, and not all-day.
        String committedTimezone = null;

        Time committedStart = null;
        String committedRrule = null;
        String committedRdate = null;
        Time committedEnd = null;
        String committedDuration = null;
        boolean committedAllDay = false;
        String committedTitle = null;
        String committedDescription = null;
        String committedLocation = null;

        int committedPrivacy = 0;
        int committedStatus = 1;
        int committedVisibility = 0;

        int committedHasAlarm = 0;

        String committedExdate = null;
        String committedExrule = null;

        String committedOrganizer = null;

        boolean committedOrigAllDay = false;

        // Each child's change flag is ORed into dirty and then cleared, so a second run() with no
        // new changes returns false.
        for (Item entity : entities)
        {
            if (entity instanceof AlarmEntity)
            {
                AlarmEntity alarm = (AlarmEntity) entity;
                // An alarm sets hasAlarm unless it is pending deletion or its source is 4; both
                // pending inserts and pending deletes make the event dirty.
                if (!alarm.pendingDelete && alarm.source != 4)
                {
                    committedHasAlarm = 1;
                }
                dirty |= alarm.pendingInsert || alarm.pendingDelete;
            }
            else if (entity instanceof SyncItem)
            {
                SyncItem syncItem = (SyncItem) entity;
                dirty |= syncItem.synced;
                syncItem.synced = false;

                if ("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION".equals(syncItem.key))
                {
                    committedDescription = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE".equals(syncItem.key))
                {
                    committedTitle = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION".equals(syncItem.key))
                {
                    committedLocation = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:EXRULE".equals(syncItem.key))
                {
                    committedExrule = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION".equals(syncItem.key))
                {
                    committedDuration = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE".equals(syncItem.key))
                {
                    committedTimezone = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE".equals(syncItem.key))
                {
                    committedRrule = syncItem.token;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER".equals(syncItem.key))
                {
                    committedOrganizer = syncItem.token;
                }
            }
            else if (entity instanceof TimeListEntity)
            {
                TimeListEntity listEntity = (TimeListEntity) entity;
                dirty |= listEntity.loaded;
                listEntity.loaded = false;
                if ("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE".equals(listEntity.key))
                {
                    try
                    {
                        // A null or empty list leaves the value null, which clears the exdate or
                        // rdate column.
                        if (listEntity.times != null && listEntity.times.size() > 0)
                        {
                            committedExdate = DateTimeListEntity.formatTimes(listEntity.times, "UTC");
                        }
                    }
                    catch (Exception e)
                    {
                        // Serialisation failures are rethrown with the event's source added to the
                        // message.
                        throw new Exception(
                                "could not serialize date-times in " + sourceUrl, e);
                    }
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE".equals(listEntity.key))
                {
                    try
                    {
                        if (listEntity.times != null && listEntity.times.size() > 0)
                        {
                            committedRdate = DateTimeListEntity.formatTimes(listEntity.times, "UTC");
                        }
                    }
                    catch (Exception e)
                    {
                        throw new Exception(
                                "could not serialize date-times in " + sourceUrl, e);
                    }
                }
            }
            else if (entity instanceof SingleTimeEntity)
            {
                SingleTimeEntity singleEntity = (SingleTimeEntity) entity;
                dirty |= singleEntity.loaded;
                singleEntity.loaded = false;
                if ("org.dmfs.sync.entities.calendar.SyncTimeValue:START".equals(singleEntity.key))
                {
                    committedStart = singleEntity.time;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:END".equals(singleEntity.key))
                {
                    committedEnd = singleEntity.time;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID".equals(singleEntity.key))
                {
                    // A RECURRENCE_ID item overwrites the field, which then feeds describe(),
                    // customAppUri and originalInstanceTime.
                    recurrenceId = singleEntity.time;
                }
            }
            else if (entity instanceof FlagEntityImpl)
            {
                FlagEntityImpl flagEntity = (FlagEntityImpl) entity;
                dirty |= flagEntity.loaded;
                flagEntity.loaded = false;
                if ("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ALLDAY".equals(flagEntity.key))
                {
                    committedAllDay = flagEntity.flag;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ORIG_ALLDAY".equals(flagEntity.key))
                {
                    committedOrigAllDay = flagEntity.flag;
                }
            }
            else if (entity instanceof VersionedKeyEntity)
            {
                VersionedKeyEntity weighedEntity = (VersionedKeyEntity) entity;
                dirty |= weighedEntity.dirty;
                weighedEntity.dirty = false;
                if ("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY".equals(weighedEntity.key))
                {
                    committedPrivacy = weighedEntity.sequence;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS".equals(weighedEntity.key))
                {
                    committedStatus = weighedEntity.sequence;
                }
                else if ("org.dmfs.sync.entities.calendar.SyncIntValue:VISIBILITY".equals(weighedEntity.key))
                {
                    committedVisibility = weighedEntity.sequence;
                }
            }
        }

        if (!deleted)
        {
            if (dirty)
            {
                EventEditor ed;
                ContentProviderOperation.Builder op;

                // An existing row is updated through its editor. A new row is inserted through the
                // editor found by sourceUrl, and an exception passes originalSource as its source.
                if (rowId != -1)
                {
                    ed = store.getEditor(rowId);
                    op = ed.updateEvent(
                            isExpired() ? originalSource : sourceUrl, syncId, isExpired());
                }
                else
                {
                    ed = store.getEditorBySource(sourceUrl);
                    op = ed.insertEvent(isExpired() ? originalSource : sourceUrl, syncId,
                            isExpired());
                }

                // The start check comes after the editor and operation are created but before any
                // value is set.
                if (committedStart == null)
                {
                    Log2.warn("org.dmfs.calendar.Event", "no (valid) start value in " + sourceUrl);
                    throw new IOException("no (valid) start value in " + sourceUrl);
                }

                op.withValue("dtstart", committedStart.toMillis(false));
                // Non-recurring events get dtend, and events with an RRULE or RDATE get duration
                // instead, as the Android calendar provider expects.
                if (TextUtils.isEmpty(
                        committedRrule) && TextUtils.isEmpty(
                        committedRdate))
                {
                    if (committedEnd == null)
                    {
                        // If there is no end, the end is derived from start plus a duration: the
                        // event's DURATION, else P1D for all-day, else PT1S. A parse failure is
                        // logged, and P1D for all-day or PT1S is used instead.
                        String duration = "PT1S";
                        // With no end, duration and all-day flag, PT1S is used, so a 10:00:00
                        // start ends at 10:00:01; an all-day event with no end lasts P1D.
                        if (!TextUtils.isEmpty(committedDuration))
                        {
                            duration = committedDuration;
                        }
                        else if (committedAllDay)
                        {
                            duration = "P1D";
                        }
                        // make end date from duration
                        ICalDuration d = new ICalDuration();
                        try
                        {
                            d.parse(duration);
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                            d = new ICalDuration();
                            d.parse(committedAllDay ? "P1D" : "PT1S");
                        }
                        committedEnd = new LargeYearTime("UTC");
                        committedEnd.set(d.addTo(committedStart.toMillis(false)));
                    }

                    op.withValue("dtend", committedEnd.toMillis(false));
                }
                else
                {
                    // Builds a duration from end minus start. For all-day events, weeks are folded
                    // into days and leftover time is dropped: 1 day 13 hours becomes P2D, 1 day 3
                    // hours becomes P1D, and 0 days 3 hours becomes P1D.
                    if (committedDuration == null && committedEnd != null)
                    {
                        // create duration from dtend
                        ICalDuration dur = new ICalDuration();
                        dur.setFromMillis(committedEnd.toMillis(false) - committedStart.toMillis(false));
                        if (dur.weeks != 0 && committedAllDay)
                        {
                            dur.days += 7 * dur.weeks;
                            dur.weeks = 0;
                        }
                        if (committedAllDay && (dur.hours != 0 || dur.minutes != 0 || dur.seconds != 0))
                        {
                            if (dur.hours >= 12 || dur.days == 0)
                            {
                                dur.days++;
                            }
                            dur.hours = 0;
                            dur.minutes = 0;
                            dur.seconds = 0;
                        }
                        // A zero or negative all-day length becomes P1D; a timed event keeps
                        // whatever ICalDuration produced.
                        committedDuration = dur.toMillis() > 0 || !committedAllDay
                                ? dur.toString() : "P1D";
                        Log2.debug("org.dmfs.calendar.Event",
                                "created duration " + committedDuration);
                    }
                    else if (committedAllDay && !TextUtils.isEmpty(committedDuration))
                    {
                        try
                        {
                            ICalDuration dur = new ICalDuration();
                            dur.parse(committedDuration);
                            dur.setFromMillis(dur.toMillis());
                            if (dur.hours >= 12)
                            {
                                dur.days++;
                            }
                            dur.hours = 0;
                            dur.minutes = 0;
                            dur.seconds = 0;
                            dur.sign = 1;
                            if (dur.weeks > 0)
                            {
                                dur.days += 7 * dur.weeks;
                                dur.weeks = 0;
                            }
                            committedDuration = dur.days != 0 ? dur.toString() : "P0D";
                        }
                        catch (ParseException e)
                        {
                            committedDuration = "P1D";
                        }
                        Log2.debug("org.dmfs.calendar.Event",
                                "normalized duration " + committedDuration);
                    }
                    // An empty or negative duration (one containing "-") is replaced by P1D for
                    // all-day events and PT1S otherwise.
                    op.withValue("duration", TextUtils.isEmpty(
                            committedDuration) || committedDuration.contains("-") ? committedAllDay
                            ? "P1D"
                            : "PT1S"
                            : committedDuration);
                }

                op.withValue("title", committedTitle);
                op.withValue("description", committedDescription);
                op.withValue("rrule", committedRrule);
                op.withValue("rdate", committedRdate);
                op.withValue("allDay", committedAllDay ? 1 : 0);

                Log2.debug("org.dmfs.calendar.Event", "committing tz " + committedTimezone);

                op.withValue("eventTimezone", committedTimezone);
                op.withValue("eventLocation", committedLocation);

                op.withValue(Events.ACCESS_LEVEL, committedPrivacy);
                op.withValue(Events.AVAILABILITY, committedVisibility);

                op.withValue("eventStatus", committedStatus);
                // The custom app URI names the row id for an existing row. For a new row it names
                // the exception source plus the recurrence millis, or the plain source.
                if (hasExtendedAttributes)
                {
                    op.withValue("customAppPackage", CalDavSyncAdapter.packageName);
                    String contentUri;
                    if (rowId != -1)
                    {
                        contentUri = "org.dmfs.caldav.eventdetails.id:" + rowId;
                    }
                    else
                    {
                        if (isExpired())
                        {
                            contentUri = "org.dmfs.caldav.eventdetails.exceptionsource:"
                                    + originalSource
                                    + "@" + recurrenceId.toMillis(false);
                        }
                        else
                        {
                            contentUri = "org.dmfs.caldav.eventdetails.source:" + sourceUrl;
                        }
                    }
                    op.withValue("customAppUri", contentUri);
                }
                else
                {
                    op.withValue("customAppPackage", null);
                    op.withValue("customAppUri", null);
                }
                if (uid != null)
                {
                    op.withValue("sync_data2", uid);
                }

                // True as soon as one attendee is not marked for removal; the loop stops at the
                // first such attendee.
                boolean hasAttendees = false;

                for (Item e : entities)
                {
                    if (e instanceof AttendeeEntity)
                    {
                        hasAttendees = !((AttendeeEntity) e).needsRemoval();
                        if (hasAttendees)
                        {
                            break;
                        }
                    }
                }
                op.withValue("hasAttendeeData", hasAttendees);

                // The organizer comes from the child item only when it is non-empty and attendee
                // sync is on. Otherwise the label from shutdown, cast to CalendarResourceHolder,
                // is stored, and hasAttendeeData is overwritten with 1.
                if (!TextUtils.isEmpty(committedOrganizer) && CalDavSyncAdapter.syncAttendees)
                {
                    Log2.debug(
                            "org.dmfs.calendar.Event",
                            "storing organizer " + committedOrganizer);
                    op.withValue("organizer", committedOrganizer);
                }
                else
                {
                    Log2.debug(
                            "org.dmfs.calendar.Event",
                            "storing organizer " + ((CalendarResourceHolder) shutdown).getLabel());
                    op.withValue("organizer",
                            ((CalendarResourceHolder) shutdown).getLabel());
                    op.withValue("hasAttendeeData", 1);

                }
                op.withValue("exdate", committedExdate);
                op.withValue("exrule", committedExrule);

                op.withValue("hasAlarm", committedHasAlarm);

                // Exceptions also write the original instance time and the original all-day flag,
                // so the provider can link them to their recurring event.
                if (isExpired())
                {
                    op.withValue("originalInstanceTime",
                            recurrenceId.toMillis(false));
                    op.withValue("originalAllDay",
                            committedOrigAllDay ? 1 : 0);
                }

                // The event operation is finalised before the children. For a new row, alarm and
                // attendee operations take ed.getReferenceIndex() as their parent, so they attach
                // to the inserted event within ed.batch.
                ed.applyPendingOperation();

                AlarmOperations alarmOps;
                AttendeeOperations attendeeOps;
                for (Item entity : entities)
                {
                    if (entity instanceof AlarmEntity)
                    {
                        if (rowId != -1)
                        {
                            alarmOps = store.findCollection(rowId, ed.batch);
                        }
                        else
                        {
                            alarmOps = store.findCollection(-1, ed.batch);
                            alarmOps.setParentIndex(ed.getReferenceIndex());
                        }

                        ((AlarmEntity) entity).commit(alarmOps);
                    }
                    else if (entity instanceof AttendeeEntity)
                    {
                        if (rowId != -1)
                        {
                            attendeeOps = store.findEvent(rowId, ed.batch);
                        }
                        else
                        {
                            attendeeOps = store.findEvent(-1, ed.batch);
                            attendeeOps.setParentIndex(ed.getReferenceIndex());
                        }

                        ((AttendeeEntity) entity).commit(attendeeOps);
                    }
                    else if (entity instanceof ExtendedAttribute)
                    {
                        ((ExtendedAttribute) entity).saveTo(ed);
                    }
                }

                // Cleared only after the event and all its children have been handed to the
                // editor; an exception thrown earlier leaves dirty set.
                dirty = false;
                return true;
            }

            return false;
        }
        else
        {
            EventEditor ed = store.getEditor(rowId);
            ed.deleteEvent();
            ed.applyPendingOperation();

            dirty = false;
            deleted = false;

            return true;
        }
    }

    /**
     * Returns the entity type code described on entityType.
     */
    @Override
    public int size2()
    {
        return entityType;
    }

    /**
     * Extended-attribute rows become child items and set hasExtendedAttributes. A null result is
     * logged and skipped, and an IllegalArgumentException is logged as a warning without adding
     * anything.
     */
    @Override
    public void applyRow(Cursor row)
    {
        try
        {

            ExtendedAttribute entity = ExtendedAttribute.fromCursor(row);
            if (entity != null)
            {
                entities.add(entity);
                hasExtendedAttributes = true;
            }
            else
            {
                Log2.verbose("org.dmfs.calendar.Event",
                        "not an extended attribute " + row.getString(row.getColumnIndex("name")));
            }
        }
        catch (IllegalArgumentException e)
        {
            Log2.warn("org.dmfs.calendar.Event",
                    "illegal extended attribute", e);
        }
    }

    /**
     * Sets up the identity first, then entityType, then the column values and extras; this order
     * matters because loadFromCursor reads entityType and originalSource.
     */
    @Override
    public void addFromCursor(Cursor c)
    {
        rowId = c.getLong(c.getColumnIndex("_id"));

        String strSourceUrl = c.getString(c.getColumnIndex("_sync_id"));

        // Bad Base64, or a decoded value that doesn't start with "http", logs an error and leaves
        // sourceUrl null, so the row is later typed 2, as an event with no source.
        if (!TextUtils.isEmpty(strSourceUrl))
        {
            try
            {
                sourceUrl = new String(Base64.decode(strSourceUrl, Base64.URL_SAFE | Base64.NO_WRAP));
                if (!sourceUrl.startsWith("http"))
                {
                    Log2.error("org.dmfs.calendar.Event",
                            "illegal source '" + sourceUrl + "' in calendar: "
                                    + c.getLong(c.getColumnIndex("calendar_id")) + " - assuming new event");
                    sourceUrl = null;
                }
            }
            catch (Exception e)
            {
                Log2.error("org.dmfs.calendar.Event",
                        "illegal base-64 '" + strSourceUrl + "' in calendar: "
                                + c.getLong(c.getColumnIndex("calendar_id")) + " - assuming new event");
                sourceUrl = null;
            }
        }

        syncId = c.getString(c.getColumnIndex(Events.SYNC_DATA1));

        // This local shadows the field and only affects the type code; isException is true when
        // DIRTY is non-zero and the row is not deleted.
        boolean deleted = c.getInt(c.getColumnIndex("deleted")) != 0;
        boolean isException = c.getInt(c.getColumnIndex(Events.DIRTY)) != 0 && !deleted;

        String strOriginalSource = c.getString(
                c.getColumnIndex(Events.ORIGINAL_SYNC_ID));

        // For exception rows the original source also replaces sourceUrl. A decode failure here
        // throws IllegalArgumentException, whereas a bad _sync_id is only logged.
        if (!TextUtils.isEmpty(strOriginalSource))
        {
            try
            {
                originalSource = new String(Base64.decode(strOriginalSource, Base64.URL_SAFE | Base64.NO_WRAP));
                sourceUrl = originalSource;
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(
                        "invalid ORIGINAL_EVENT " + strOriginalSource + " Source " + sourceUrl, e);
            }

        }

        // Deleted rows are 4 whatever else holds; live rows with no source are 2, dirty rows with
        // a source are 3, and the rest are 1.
        entityType = deleted ? 4
                : TextUtils.isEmpty(sourceUrl) ? 2
                : isException ? 3 : 1;

        loadFromCursor(c);
        loaded = true;

        store.consumeExtras(rowId, this);

        // consumeExtras runs first, so hasException already shows whether any alarm row was read;
        // the default alarm is added only when none was and the adapter flag is set.
        if (!hasException && CalDavSyncAdapter.addAppleDefaultAlarm)
        {
            entities.add(new AlarmEntity());
        }

        store.applyProperties(rowId, this);

        // Attendee rows are read only when attendee sync is on.
        if (CalDavSyncAdapter.syncAttendees)
        {
            store.readAttachments(rowId, this);
        }

    }

    /**
     * Returns the UID read from sync_data2 or copied from the remote item.
     */
    @Override
    public String caption()
    {
        return uid;
    }

    /**
     * Copies the remote identity and children and sets dirty, so the next run() writes everything.
     * originalSource is taken only from an expired item, and the uid is copied after the children.
     */
    @Override
    public void attach(Item entity) throws Exception
    {
        if (!(entity instanceof LabeledItem))
        {
            throw new IOException("incompatible syncclass");
        }

        LabeledItem vEvent = (LabeledItem) entity;

        syncId = vEvent.key();
        sourceUrl = vEvent.describe();

        loaded = true;
        dirty = true;

        if (vEvent.isExpired())
        {
            originalSource = vEvent.tooltip();
        }
        for (Item e : ((EntityContainer) entity).getEntities())
        {
            nextEntity(e);
        }

        uid = vEvent.caption();
    }

    /**
     * Wraps a remote child in the local type matching the first interface it implements, in the
     * order checked here. The three attachment types also set hasExtendedAttributes, and an
     * unrecognised child returns null without being added.
     */
    @Override
    public Item nextEntity(Item entity) throws Exception
    {
        if (entity instanceof MethodItem)
        {
            AlarmEntity newEntity = new AlarmEntity(entity);

            entities.add(newEntity);
            return newEntity;
        }

        if (entity instanceof NamedItem)
        {
            AttendeeEntity newEntity = new AttendeeEntity(entity);

            entities.add(newEntity);
            return newEntity;
        }

        if (entity instanceof FlaggedItem)
        {
            FlagEntityImpl flaggedEntity = new FlagEntityImpl(entity);

            entities.add(flaggedEntity);
            return flaggedEntity;
        }

        if (entity instanceof TimedItem)
        {
            SingleTimeEntity singleEntity = new SingleTimeEntity(entity);

            entities.add(singleEntity);
            return singleEntity;
        }

        if (entity instanceof TimestampListItem)
        {
            TimeListEntity listEntity = new TimeListEntity(entity);

            entities.add(listEntity);
            return listEntity;
        }

        if (entity instanceof SummaryItem)
        {
            SyncItem newEntity = new SyncItem(entity);

            entities.add(newEntity);
            return newEntity;
        }

        if (entity instanceof WeightedItem)
        {
            VersionedKeyEntity newEntity = new VersionedKeyEntity(entity);

            entities.add(newEntity);
            return newEntity;
        }

        if (entity instanceof ManagedAttachment)
        {
            ManagedAttachment newEntity = new ManagedAttachment(entity);

            entities.add(newEntity);
            hasExtendedAttributes = true;
            return newEntity;
        }
        if (entity instanceof LinkedAttachment)
        {
            LinkedAttachment newEntity = new LinkedAttachment(entity);

            entities.add(newEntity);
            hasExtendedAttributes = true;
            return newEntity;
        }

        if (entity instanceof InlineAttachment)
        {
            InlineAttachment newEntity = new InlineAttachment(entity);

            entities.add(newEntity);
            hasExtendedAttributes = true;
            return newEntity;
        }

        return null;
    }

    /**
     * Gives the same result as describe(); for an exception, recurrenceId must already be set,
     * either by loadFromCursor or by a RECURRENCE_ID item read in run().
     */
    @Override
    public String getDescription()
    {
        return isExpired() ? originalSource + "@" + recurrenceId.toMillis(false) : sourceUrl;
    }

    /**
     * True only for 0 and 2, the values whose set bits all lie within 2.
     */
    @Override
    public boolean hasEntity(int type)
    {
        return (type & 2) == type;
    }

    @Override
    public boolean isExpired()
    {
        return !TextUtils.isEmpty(originalSource);
    }

    @Override
    public String describe()
    {
        return isExpired() ? originalSource + "@" + recurrenceId.toMillis(false) : sourceUrl;
    }

    /**
     * True only for 0, 1, 4 and 5, the values whose set bits all lie within 5.
     */
    @Override
    public boolean hasFlag(int flag)
    {
        return (flag & 5) == flag;
    }

    /**
     * Returns the first child whose matches() accepts the given item, or null when none does.
     */
    @Override
    public Item previousEntity(Item entity) throws Exception
    {
        for (Item e : entities)
        {
            if (e.matches(entity))
            {
                return e;
            }
        }

        return null;
    }

    /**
     * Only sets the flag; the provider row is deleted by the next run().
     */
    public void markDeleted()
    {
        deleted = true;
        Log2.debug("org.dmfs.calendar.Event", "removing event " + describe());
    }

    /**
     * Any LabeledItem is accepted; the constructor, matches and isRelatedTo depend on this check.
     */
    protected boolean isCompatible(Item item)
    {
        return item instanceof LabeledItem;
    }
}
