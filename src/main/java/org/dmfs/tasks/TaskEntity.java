/*
 * Holds one task row as a list of typed child values, so the sync layer can compare, merge and
 * write it back. A task is built either from a store cursor or from another ActiveItem. From a
 * cursor, loadFromCursor sets ids and sync state and readValuesFromCursor turns each column into a
 * keyed child value. From an item, attach wraps each of the source's children through nextEntity.
 * Callers then change children through the container methods and call run, which folds all
 * children into column values and deletes, updates or inserts the row through a TaskWriter from
 * the TaskSource. Recurrence instances are keyed by their original sync id plus their original
 * instance time, so recurrenceTime must be set before describe or run touches such an instance.
 */
package org.dmfs.tasks;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import org.dmfs.norvavo.icalendar.ICalDuration;
import shared.tasks.contract.TaskContract;

import app.calendar.entity.FlagEntityImpl;
import app.calendar.entity.SingleTimeEntity;
import app.calendar.entity.SyncItem;
import app.calendar.entity.TimeListEntity;
import app.calendar.entity.VersionedKeyEntity;
import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.ActiveItem;
import h.a.x.entity.event.FlaggedItem;
import h.a.x.entity.event.SummaryItem;
import h.a.x.entity.event.TimestampListItem;
import h.a.x.entity.event.TimedItem;
import h.a.x.entity.event.WeightedItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.dmfs.norvavo.icalendar.DateTimeListEntity;

/**
 * An entity that represents a task that can be loaded from / written to the task store.
 *
 * <p>
 * The child {@link Item}s holding the task values are kept in an internal list.
 */
public class TaskEntity implements ActiveItem, EntityContainer, TaskEntityContainer
{
    private final static String TAG = "org.dmfs.tasks.Task";
    /**
     * Sync states kept in syncState and returned by size2. DELETED wins over all others, then NEW
     * for an empty sync id, then DIRTY, else SYNCED. EXTERNAL marks a task built from another item
     * rather than from a store row.
     */
    private final static int SYNCED = 1;
    private final static int NEW = 2;
    private final static int DIRTY = 3;
    private final static int DELETED = 4;
    private final static int EXTERNAL = 6;
    // true if this is a recurrence exception instance, otherwise false
    private boolean recurrenceInstance;
    /**
     * Supplies the TaskWriters used by run and writeEntry, and is asked whether the pinned column
     * exists before it is read or written.
     */
    private TaskSource taskStore;
    /**
     * Child values in insertion order. run reads all of them, and when two children share a key
     * the later one wins, because each match overwrites the same local variable.
     */
    private final ArrayList<Item> entities;
    private String syncId;
    private String syncVersion;
    /**
     * -1 means the task has no row in the store yet. run then inserts instead of updating, and
     * writeEntry keeps its changes in memory only.
     */
    private long localId;
    private int syncState;
    // only used for recurrence exceptions
    private String originalSyncId;
    // true if values changed and need to be written to the store
    private boolean dirty;
    /**
     * Set by markRemoved; the next run deletes the row and clears it again.
     */
    private boolean removed;
    private boolean loaded;
    private boolean ready;
    /**
     * Raw pinned column as loaded from the store. Only bit 0 is exposed as the x-pinned flag, and
     * run writes the other bits back unchanged.
     */
    private int pinnedFlags;

    // only relevant for single recurrences signals the original time of the taskInstance
    private Time recurrenceTime;


    /**
     * Load the task from a cursor.
     *
     * @param cursor
     *            The cursor pointing to the task row.
     * @param taskStore
     *            A Store where the task resides.
     */
    public TaskEntity(Cursor cursor, TaskSource taskStore)
    {
        entities = new ArrayList<Item>();
        localId = -1;
        dirty = false;
        removed = false;
        loaded = false;
        ready = false;
        pinnedFlags = 0;
        recurrenceTime = null;
        recurrenceInstance = false;
        // taskStore must be assigned before loadFromCursor, because readValuesFromCursor asks it
        // whether the pinned column is supported.
        this.taskStore = taskStore;
        loadFromCursor(cursor);
        Log2.debug(TAG, "load task data from cursor: " + syncId);
    }


    /**
     * Initialize the task from an ActiveItem.
     *
     * @param data
     *            The source data.
     * @param taskStore
     *            A Store where the task resides.
     * @throws Exception
     *             if data is not compatible.
     */
    public TaskEntity(Item data, TaskSource taskStore) throws Exception
    {
        this.entities = new ArrayList<Item>();
        this.localId = -1;
        this.dirty = false;
        this.removed = false;
        this.loaded = false;
        this.ready = false;
        this.pinnedFlags = 0;
        this.recurrenceTime = null;
        this.recurrenceInstance = false;
        // Only ActiveItem sources are accepted; anything else fails with IOException before any
        // field is read from data.
        if (!isCompatible(data))
        {
            throw new IOException("incompatible syncClass");
        }
        // EXTERNAL marks a task not yet backed by a store row. localId stays -1, so the first run
        // inserts it.
        syncState = EXTERNAL;
        // attach below sets syncId and syncVersion again from the same item, so these two lines
        // only matter if attach fails part way.
        syncId = data.describe();
        syncVersion = data.key();
        this.taskStore = taskStore;
        attach(data);
        Log2.debug(TAG, "load taskdata from entity: " + syncId);
    }


    @Override
    public String key()
    {
        return syncVersion;
    }


    @Override
    public String findValue(String key)
    {
        return syncVersion;
    }


    @Override
    public void loadFromCursor(Cursor taskCursor)
    {
        // Row id that run and writeEntry later use to pick the TaskWriter for updates and deletes.
        localId = taskCursor.getLong(taskCursor.getColumnIndex("_id"));

        syncId = taskCursor.getString(taskCursor.getColumnIndex("_sync_id"));
        syncVersion = taskCursor.getString(taskCursor.getColumnIndex("sync_version"));

        boolean deleted = taskCursor.getInt(taskCursor.getColumnIndex("_deleted")) != 0;
        // This local dirty shadows the field: it only feeds syncState, and a deleted row never
        // counts as dirty.
        boolean dirty = taskCursor.getInt(taskCursor.getColumnIndex("_dirty")) != 0 && !deleted;

        originalSyncId = taskCursor.getString(taskCursor.getColumnIndex("original_instance_sync_id"));

        // For a recurrence exception the original task's sync id replaces its own, so the NEW test
        // below checks the original id.
        if (!TextUtils.isEmpty(originalSyncId))
            syncId = originalSyncId;

        // The instance flag must be set before readValuesFromCursor, which checks isExpired() to
        // decide whether to load the original instance time.
        recurrenceInstance = !TextUtils.isEmpty(originalSyncId) || !taskCursor.isNull(taskCursor.getColumnIndex("original_instance_id"));

        // Example: a row with _deleted 0, sync id "a" and _dirty 1 gives DIRTY. The same row with
        // an empty sync id gives NEW, whatever _dirty says.
        syncState = deleted ? DELETED : TextUtils.isEmpty(syncId) ? NEW : dirty ? DIRTY : SYNCED;

        readValuesFromCursor(taskCursor);

        loaded = true;
        Log2.debug(TAG, "load task " + localId + ": " + syncId + " - " + syncVersion + " - " + deleted + " - " + dirty + " - " + syncState);
    }


    /**
     * Each add method appends a new child without looking for an existing one with the same key.
     */
    public void addIntValue(String key, int value)
    {
        entities.add(new VersionedKeyEntity(key, value));
    }


    public void addTimeValue(String key, Time time)
    {
        entities.add(new SingleTimeEntity(key, time));
    }


    @Override
    public void writeEntry(String url, String etag) throws IOException
    {
        // Nothing happens when the stored version already equals etag. Otherwise both the version
        // and the sync id, taken from url, are replaced in memory.
        if (!TextUtils.equals(syncVersion, etag))
        {
            syncVersion = etag;
            syncId = url;
            // Only a task that already has a row is written here. A task without a row keeps the
            // new values for its first insert in run.
            if (localId != -1)
            {
                TaskWriter tw = taskStore.getWriter(localId);
                tw.update(syncId, syncVersion, isExpired());
                tw.apply();
            }
        }
    }


    public void addTimeListValue(String key, List<Time> values)
    {
        entities.add(new TimeListEntity(key, values));
    }


    public void addFlagValue(String flag, boolean value)
    {
        entities.add(new FlagEntityImpl(flag, value));
    }


    @Override
    public void addEntities(List<Item> entities)
    {
        // does nothing
    }


    @Override
    public boolean hasFlag(int flag)
    {
        // True only when flag has no bits besides bit 1. For example 0 and 2 pass, while 3 fails
        // because bit 0 is set.
        return (flag & 0x2) == flag;
    }


    @Override
    public boolean matches(Item target) throws Exception
    {
        // Two items match when the other is an ActiveItem and both give the same describe() key,
        // so instances of one recurring task differ only by their original time.
        return isCompatible(target) && TextUtils.equals(describe(), target.describe());
    }


    @Override
    public boolean run(CancelFlag cancelFlag) throws IOException
    {
        Log2.debug(TAG, "committing " + syncId);
        // A removed task is deleted without reading its children, and localId is reset to -1 so
        // the entity no longer points at the deleted row.
        if (removed)
        {
            TaskWriter tw = taskStore.getWriter(localId);
            tw.delete();
            tw.apply();
            dirty = false;
            removed = false;
            localId = -1;
        }
        else
        {
            // Defaults used when no child carries a value: privacy takes the contract default,
            // priority and status take 0, and percent complete stays null so its column is written
            // as null.
            Integer privacy = TaskContract.Tasks.CLASSIFICATION_DEFAULT, pc = null, priority = 0, status = 0;
            Time dtstart = null, due = null, created = null, completed = null, modifed = null;
            String tz = null, description = null, title = null, rrule = null, rdate = null, location = null, duration = null, organizer = null;
            boolean pinned = false;
            boolean isAllday = false;
            String exdate = null;

            // Each child type keeps its own change flag. The loop ORs that flag into dirty and
            // clears it, so a write happens only if some child changed or attach has set dirty.
            for (Item entity : entities)
            {
                // for attached raw values use their generic type and handle them afterwards
                if (entity instanceof SyncItem)
                {
                    SyncItem rawT = (SyncItem) entity;

                    dirty |= rawT.synced;
                    rawT.synced = false;

                    if ("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION".equals(rawT.key))
                    {
                        description = rawT.token;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE".equals(rawT.key))
                    {
                        title = rawT.token;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION".equals(rawT.key))
                    {
                        location = rawT.token;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION".equals(rawT.key))
                    {
                        duration = rawT.token;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE".equals(rawT.key))
                    {
                        tz = rawT.token;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE".equals(rawT.key))
                    {
                        rrule = rawT.token;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER".equals(rawT.key))
                    {
                        organizer = rawT.token;
                    }

                }
                else if (entity instanceof TimeListEntity)
                {
                    TimeListEntity rawTL = (TimeListEntity) entity;

                    dirty |= rawTL.loaded;
                    rawTL.loaded = false;

                    // EXDATE and RDATE lists are formatted as UTC text for their columns.
                    if ("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE".equals(rawTL.key))
                    {
                        exdate = DateTimeListEntity.formatTimes(rawTL.times, "UTC");
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE".equals(rawTL.key))
                    {
                        rdate = DateTimeListEntity.formatTimes(rawTL.times, "UTC");
                    }
                }
                else if (entity instanceof SingleTimeEntity)
                {
                    SingleTimeEntity rawTV = (SingleTimeEntity) entity;

                    dirty |= rawTV.loaded;
                    rawTV.loaded = false;

                    if ("org.dmfs.sync.entities.calendar.SyncTimeValue:START".equals(rawTV.key))
                    {
                        dtstart = rawTV.time;
                        // is_allday is written as 1 when either START or DUE is an all-day time.
                        isAllday = dtstart.allDay | isAllday;

                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:DUE".equals(rawTV.key))
                    {
                        due = rawTV.time;
                        isAllday = due.allDay || isAllday;
                    }
                    if ("org.dmfs.sync.entities.calendar.SyncTimeValue:CREATED".equals(rawTV.key))
                    {
                        created = rawTV.time;
                    }
                    if ("org.dmfs.sync.entities.calendar.SyncTimeValue:COMPLETED".equals(rawTV.key))
                    {
                        completed = rawTV.time;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:MODIFIED".equals(rawTV.key))
                    {
                        modifed = rawTV.time;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID".equals(rawTV.key))
                    {
                        recurrenceTime = rawTV.time;
                    }
                }
                else if (entity instanceof FlagEntityImpl)
                {
                    FlagEntityImpl rawF = (FlagEntityImpl) entity;

                    dirty |= rawF.loaded;
                    rawF.loaded = false;

                    // Only the x-pinned flag is used; flag children with other keys are ignored.
                    if ("x-pinned".equals(rawF.key))
                    {
                        pinned = rawF.flag;
                    }
                }
                else if (entity instanceof VersionedKeyEntity)
                {
                    VersionedKeyEntity rawIV = (VersionedKeyEntity) entity;

                    dirty |= rawIV.dirty;
                    rawIV.dirty = false;

                    if ("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY".equals(rawIV.key))
                    {
                        privacy = rawIV.sequence;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS".equals(rawIV.key))
                    {
                        status = rawIV.sequence;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncIntValue:PRIORITY".equals(rawIV.key))
                    {
                        priority = rawIV.sequence;
                    }
                    else if ("org.dmfs.sync.entities.calendar.SyncIntValue:PERCENT_COMPLETE".equals(rawIV.key))
                    {
                        pc = rawIV.sequence;
                    }
                }
            }

            if (removed)
            {
                TaskWriter tw = taskStore.getWriter(localId);
                tw.delete();
                tw.apply();
                dirty = false;
                removed = false;
            }
            else if (dirty)
            {
                TaskWriter tw;
                ContentProviderOperation.Builder tb;
                // An existing row is updated by local id. A task without a row is inserted, with
                // the writer chosen by sync id instead.
                if (localId != -1)
                {
                    tw = taskStore.getWriter(localId);
                    // For recurrence instances the original task's sync id is passed in place of
                    // the task's own, together with the instance flag.
                    tb = tw.update(isExpired() ? originalSyncId : syncId, syncVersion, isExpired());
                }
                else
                {
                    tw = taskStore.getWriter(syncId);
                    tb = tw.insert(isExpired() ? originalSyncId : syncId, syncVersion, isExpired());
                }

                // Times are written as epoch milliseconds. A missing value is written as null,
                // which clears the column.
                tb.withValue("dtstart", dtstart == null ? null : dtstart.toMillis(false));

                // DUE is written only when there is no duration; when a duration is present, the
                // due column is left out of the operation.
                if (duration == null)
                {
                    tb.withValue("due", due == null ? null : due.toMillis(false));
                }
                if (duration != null)
                {
                    // The duration text is parsed and written in the parser's own string form. If
                    // parsing fails the stack trace is printed and no duration column is written,
                    // but the rest of the row still is.
                    ICalDuration durationValue = new ICalDuration();
                    try
                    {
                        durationValue.parse(duration);
                        tb.withValue("duration", durationValue.toString());
                        Log2.debug(TAG, "writing duration " + durationValue.toString());
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }

                tb.withValue("created", created == null ? null : created.toMillis(false));
                tb.withValue("completed", completed == null ? null : completed.toMillis(false));
                tb.withValue("last_modified", modifed == null ? null : modifed.toMillis(false));
                tb.withValue("title", title);

                tb.withValue("description", description);
                tb.withValue("rrule", rrule);
                tb.withValue("rdate", rdate);
                tb.withValue("is_allday", isAllday ? 1 : 0);
                Log2.debug(TAG, "committing tz " + tz);
                tb.withValue("tz", tz);
                tb.withValue("location", location);
                tb.withValue("class", privacy);
                tb.withValue("priority", priority);
                tb.withValue("percent_complete", pc);
                tb.withValue("status", status);
                if (taskStore.supportsPinned())
                {
                    // Bit 0 comes from the x-pinned child and the other bits from the loaded
                    // column. For example, pinnedFlags 6 with pinned true gives 7, and with pinned
                    // false gives 6.
                    tb.withValue("pinned", (pinned ? 1 : 0) | (pinnedFlags & ~1));
                }
                Log2.debug(TAG, "storing organizer " + organizer);
                tb.withValue("organizer", organizer);
                tb.withValue("exdate", exdate);

                // Recurrence instances also store their original time. recurrenceTime must be
                // non-null here, set either from a RECURRENCE_ID child or from the cursor; the
                // all-day column is written as 0 in this branch.
                if (isExpired())
                {
                    tb.withValue("original_instance_time", recurrenceTime.toMillis(false));
                    tb.withValue("original_instance_allday", 0);
                }

                // dirty is cleared only after apply returns; if apply throws, the task stays dirty
                // for a later run.
                tw.apply();
                dirty = false;
            }
            else
            {
                // false tells the caller that nothing had to be written; true follows a delete or
                // a write.
                return false;
            }

        }
        return true;
    }


    @Override
    public int size2()
    {
        return syncState;
    }


    @Override
    public void readValuesFromCursor(Cursor taskCursor)
    {
        // The time zone is normalized once and used both for the TIMEZONE text child and for
        // converting START and DUE below.
        final String timezone = org.dmfs.norvavo.icalendar.TimezoneUtils.normalize(taskCursor.getString(taskCursor.getColumnIndex("tz")));

        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE", timezone);

        // Time columns are parsed from their string form. A null or non-numeric value makes
        // parseLong throw NumberFormatException, so that child is simply not added.
        Time dtstart = new Time("UTC");
        try
        {
            dtstart.set(Long.parseLong(taskCursor.getString(taskCursor.getColumnIndex("dtstart"))));
            addTimeValue("org.dmfs.sync.entities.calendar.SyncTimeValue:START", dtstart);
        }
        catch (NumberFormatException e)
        {
            // dtstart is cleared so that the all-day and time zone step below skips it.
            dtstart = null;
        }

        Time due = null;
        try
        {
            due = new Time("UTC");
            due.set(Long.parseLong(taskCursor.getString(taskCursor.getColumnIndex("due"))));
            addTimeValue("org.dmfs.sync.entities.calendar.SyncTimeValue:DUE", due);
        }
        catch (NumberFormatException e)
        {
            due = null;
        }

        try
        {
            Time completed = new Time("UTC");
            completed.set(Long.parseLong(taskCursor.getString(taskCursor.getColumnIndex("completed"))));
            addTimeValue("org.dmfs.sync.entities.calendar.SyncTimeValue:COMPLETED", completed);
        }
        catch (NumberFormatException e)
        {
        }

        try
        {
            Time created = new Time("UTC");
            created.set(Long.parseLong(taskCursor.getString(taskCursor.getColumnIndex("created"))));
            addTimeValue("org.dmfs.sync.entities.calendar.SyncTimeValue:CREATED", created);
        }
        catch (NumberFormatException e)
        {
        }

        try
        {
            Time modified = new Time("UTC");
            modified.set(Long.parseLong(taskCursor.getString(taskCursor.getColumnIndex("last_modified"))));
            addTimeValue("org.dmfs.sync.entities.calendar.SyncTimeValue:MODIFIED", modified);
        }
        catch (NumberFormatException e)
        {
        }

        // Text columns are added even when null, so run writes them back as null rather than
        // falling back to a default.
        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION", taskCursor.getString(taskCursor.getColumnIndex("duration")));
        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION", taskCursor.getString(taskCursor.getColumnIndex("description")));
        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE", taskCursor.getString(taskCursor.getColumnIndex("title")));
        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER", taskCursor.getString(taskCursor.getColumnIndex("organizer")));

        addTimeListValue("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE",
                DateTimeListEntity.parseTimes(taskCursor.getString(taskCursor.getColumnIndex("rdate")), "UTC"));
        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE", taskCursor.getString(taskCursor.getColumnIndex("rrule")));

        addTextValue("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION", taskCursor.getString(taskCursor.getColumnIndex("location")));
        addTimeListValue("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE",
                DateTimeListEntity.parseTimes(taskCursor.getString(taskCursor.getColumnIndex("exdate")), "UTC"));

        // Int columns are added only when not null; a missing value then takes run's default for
        // that column.
        if (!taskCursor.isNull(taskCursor.getColumnIndex("class")))
        {
            int classification = taskCursor.getInt(taskCursor.getColumnIndex("class"));
            Log2.debug(TAG, "loaded privacy from db: " + classification);
            addIntValue("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY", classification);
        }
        if (!taskCursor.isNull(taskCursor.getColumnIndex("priority")))
        {
            int priority = taskCursor.getInt(taskCursor.getColumnIndex("priority"));
            Log2.debug(TAG, "loaded prio from db: " + priority);
            addIntValue("org.dmfs.sync.entities.calendar.SyncIntValue:PRIORITY", priority);
        }

        if (!taskCursor.isNull(taskCursor.getColumnIndex("percent_complete")))
        {
            int pc = taskCursor.getInt(taskCursor.getColumnIndex("percent_complete"));
            Log2.debug(TAG, "loaded pc from db: " + pc);
            addIntValue("org.dmfs.sync.entities.calendar.SyncIntValue:PERCENT_COMPLETE", pc);
        }

        if (!taskCursor.isNull(taskCursor.getColumnIndex("status")))
        {
            int status = taskCursor.getInt(taskCursor.getColumnIndex("status"));
            Log2.debug(TAG, "loaded status from db: " + status);
            addIntValue("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS", status);
        }

        // The pinned column is read only when the store supports it; otherwise pinnedFlags stays 0
        // and no x-pinned child exists.
        if (taskStore.supportsPinned())
        {
            pinnedFlags = taskCursor.getInt(taskCursor.getColumnIndex("pinned"));
            addFlagValue("x-pinned", (pinnedFlags & 1) != 0);
        }

        // Times are loaded in UTC. For an all-day task they are only marked all-day; otherwise a
        // known time zone converts them to local time in that zone while keeping the same instant.
        boolean isAllday = taskCursor.getInt(taskCursor.getColumnIndex("is_allday")) != 0;
        if (isAllday)
        {
            if (dtstart != null)
            {
                dtstart.allDay = true;
            }
            if (due != null)
            {
                due.allDay = true;
            }
        }
        else if (timezone != null)
        {
            if (dtstart != null)
            {
                dtstart.switchTimezone(timezone);
            }
            if (due != null)
            {
                due.switchTimezone(timezone);
            }

        }
        try
        {
            int originalInstanceTimeIndex = taskCursor.getColumnIndex("original_instance_time");
            // The original instance time is taken only for rows that loadFromCursor has already
            // flagged as recurrence instances. It becomes the RECURRENCE_ID child that describe
            // and run depend on.
            if (!taskCursor.isNull(originalInstanceTimeIndex) && isExpired())
            {
                recurrenceTime = new Time("UTC");
                recurrenceTime.set(Long.parseLong(taskCursor.getString(originalInstanceTimeIndex)));
                int originalIsAllDayIndex = taskCursor.getColumnIndex("original_instance_allday");
                recurrenceTime.allDay = taskCursor.getInt(originalIsAllDayIndex) != 0;
                Log2.debug(TAG, "orig " + taskCursor.getString(originalIsAllDayIndex) + " allday " + isAllday + " origallday " + recurrenceTime.allDay);
                addTimeValue("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID", recurrenceTime);
            }
            else if (!taskCursor.isNull(originalInstanceTimeIndex) && taskCursor.getLong(originalInstanceTimeIndex) == 0)
            {
                Log2.debug(TAG, "originalInstanceTime with value 0 detected! Tasks is: '"
                        + taskCursor.getString(taskCursor.getColumnIndex("title")) + "'");
            }
        }
        catch (NumberFormatException e)
        {
        }
    }


    @Override
    public void attach(Item data) throws Exception
    {
        // Only ActiveItem sources are accepted. data must also be an EntityContainer, otherwise
        // the cast below throws ClassCastException.
        if (!(data instanceof ActiveItem))
        {
            throw new IOException("incompatible syncclass");
        }
        ActiveItem activeItem = (ActiveItem) data;
        syncVersion = activeItem.key();
        syncId = activeItem.describe();
        loaded = true;
        // dirty is set so that the next run writes the attached values even when no child's own
        // change flag is set.
        dirty = true;
        recurrenceInstance = activeItem.isExpired();
        if (activeItem.isExpired())
        {
            originalSyncId = activeItem.origin();
        }

        EntityContainer cs = (EntityContainer) data;
        // Each source child is wrapped by nextEntity; children of unknown types are dropped.
        for (Item e : cs.getEntities())
        {
            nextEntity(e);
        }
    }


    public void addTextValue(String key, String value)
    {
        entities.add(new SyncItem(key, value));
    }


    @Override
    public boolean hasEntity(int entity)
    {
        // True only when entity has no bits besides 0 and 2. For example 0, 1, 4 and 5 pass, while
        // 2 fails.
        return (entity & 0x5) == entity;
    }


    @Override
    public boolean isValid()
    {
        return false;
    }


    @Override
    public boolean isRelatedTo(Item other) throws Exception
    {
        // Related means same key and same version while the task is SYNCED. The cast is reached
        // only after matches has confirmed that other is an ActiveItem.
        return syncState == SYNCED && matches(other) && TextUtils.equals(syncVersion, ((ActiveItem) other).key());
    }


    @Override
    public String describe()
    {
        // Recurrence instances are keyed as originalSyncId@millis. For example, original id "x"
        // with an instance at 86400000 ms gives "x@86400000"; other tasks use syncId.
        if (isExpired())
        {
            Log2.debug(TAG, "Task Source " + originalSyncId + "@" + recurrenceTime.toMillis(false) + "     " + originalSyncId + " " + recurrenceTime.year + "-"
                    + recurrenceTime.month + "-" + recurrenceTime.monthDay + " " + recurrenceTime.hour + ":" + recurrenceTime.minute + ":" + recurrenceTime.second);

            return (originalSyncId + "@" + recurrenceTime.toMillis(false));
        }
        else
        {
            return syncId;
        }
    }


    @Override
    public void removeEntity(Item e)
    {
        // Removes the first child equal to e, if there is one.
        if (entities.contains(e))
        {
            entities.remove(e);
        }
    }


    @Override
    public Item previousEntity(Item e) throws Exception
    {
        // Returns the first child whose own matches accepts e, or null when none does; the list is
        // not changed.
        for (Item entity : entities)
        {
            if (entity.matches(e))
            {
                return entity;
            }
        }
        return null;
    }


    @Override
    public String getDescription()
    {
        if (isExpired())
        {
            // Same key as describe, but without logging.
            return originalSyncId + "@" + recurrenceTime.toMillis(false);
        }
        else
        {
            return syncId;
        }
    }


    @Override
    public Item nextEntity(Item e) throws Exception
    {
        Item expanded;
        // The first type test that succeeds picks the wrapper, so an item that implements several
        // of these types is wrapped as the earliest one listed. Unknown types return null and add
        // nothing.
        if (e instanceof FlaggedItem)
        {
            expanded = new FlagEntityImpl(e);
        }
        else if (e instanceof TimedItem)
        {
            expanded = new SingleTimeEntity(e);
        }
        else if (e instanceof TimestampListItem)
        {
            expanded = new TimeListEntity(e);
        }
        else if (e instanceof SummaryItem)
        {
            expanded = new SyncItem(e);
        }
        else if (e instanceof WeightedItem)
        {
            expanded = new VersionedKeyEntity(e);
        }
        else
        {
            return null;
        }

        entities.add(expanded);
        return expanded;
    }


    public void markRemoved()
    {
        // Only marks the task; the row is deleted in the next run.
        this.removed = true;
        Log2.debug(TAG, "removing event " + describe());
    }


    protected boolean isCompatible(Item data)
    {
        return (data instanceof ActiveItem);
    }


    @Override
    public Item[] getEntities()
    {
        // Returns a new array, so callers can add or remove children while iterating over it.
        return entities.toArray(new Item[entities.size()]);
    }


    @Override
    public String origin()
    {
        return originalSyncId;
    }


    @Override
    public boolean isExpired()
    {
        return recurrenceInstance;
    }

}
