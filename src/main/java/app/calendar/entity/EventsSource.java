/*
 * Holds the events of one calendar as CalendarEntity objects in a map keyed by each entity's
 * describe() value. Entities are loaded lazily: the first getEntities or previousEntity call asks
 * the repository to load the calendar's events, passing this source as the listener whose
 * addFromCursor adds one entity per row. nextEntity adds entities built from incoming items. run
 * processes every entity and flushes the repository's batches once if any of them reported a
 * change.
 */
package app.calendar.entity;

import android.database.Cursor;
import android.text.format.Time;
import android.util.Base64;

import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.ParentItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An entity container of the events of one calendar.
 */
public class EventsSource implements EntityContainer, CursorListener {

    /**
     * Keyed by describe(), or by toString() when that is null; an entity with an existing key
     * replaces the earlier one.
     */
    private final Map<String, CalendarEntity> entities = new HashMap<>();

    private final CalendarManager eventsRepository;

    /**
     * Set only after loadCalendarEvents returns, so the load happens at most once unless it
     * throws.
     */
    private boolean entitiesLoaded = false;

    private long calendarId;

    private Time startTime;

    private Time endTime;

    public EventsSource(CalendarManager eventsRepository, final long calendarId, final Time startTime, final Time endTime) {
        this.eventsRepository = eventsRepository;
        // The shared repository is configured with the sync time and time range when the source is
        // constructed, before any load call.
        this.eventsRepository.setLastSyncTime(calendarId);
        this.eventsRepository.setTimeRange(startTime, endTime);
        this.calendarId = calendarId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String key() {
        return null;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {

    }

    @Override
    public void writeEntry(String key, String key1) {

    }

    @Override
    public void addEntities(List<Item> items) {

    }

    @Override
    public boolean run(CancelFlag cancelFlag) throws Exception {
        boolean dirty = false;
        // The `|=` operator, unlike `||`, runs every entity even after one has reported a change.
        for (CalendarEntity entry : entities.values()) {
            dirty |= entry.run(cancelFlag);
        }
        if (dirty) {
            eventsRepository.flushBatches();
        }

        return dirty;
    }

    @Override
    public void addFromCursor(Cursor row) {
        CalendarEntity itemEntity = new CalendarEntity(row, eventsRepository);
        String describe = itemEntity.describe();
        entities.put(describe != null ? describe : itemEntity.toString(), itemEntity);
    }

    @Override
    public boolean hasEntity(int cap) {
        // True only when cap has no bits outside 0x43: for example, 0x41 & 0x43 = 0x41 gives true,
        // 0x04 & 0x43 = 0 gives false, and 0 gives true.
        return (cap & 0x43) == cap;
    }

    @Override
    public void removeEntity(Item entity) {
        // Only an entity held in the map, found by equals, is removed; any other item is ignored.
        entity = entities.containsValue(entity) ? entity : null;
        if (entity != null) {
            ((CalendarEntity) entity).remove();
        }
    }

    @Override
    public Item previousEntity(Item entity) throws Exception {
        if (!entitiesLoaded) {
            getEntities();
        }
        String describe = entity.describe();
        CalendarEntity result = entities.get(describe);
        if (result != null)
            return result;

        // The fallback applies only to ParentItem entities when a time range bound is set. The key
        // is encoded as URL-safe Base64 without wrapping, the same form EventEditor writes to the
        // sync id columns, and the repository is asked by sync id and then by original sync id,
        // each time with this source as listener, after which the map is checked again.
        if (entity instanceof ParentItem && (startTime != null || endTime != null)) {
            String uid64 = Base64.encodeToString(describe.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            if (eventsRepository.findEventIdBySyncId(calendarId, uid64, this) != null) {
                result = entities.get(describe);
                if (result != null)
                    return result;
            }
            if (eventsRepository.findEventIdForSyncId(calendarId, uid64, this) != null) {
                result = entities.get(describe);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "org.dmfs.calendar.eventsSource";
    }

    @Override
    public Item nextEntity(Item obj) throws Exception {
        if (!(obj instanceof ParentItem)) {
            throw new Exception("Incompatible Source Entity");
        }
        // The incoming item is wrapped in a new entity, which replaces any entity with the same
        // key.
        CalendarEntity next = new CalendarEntity(obj, eventsRepository);
        String describe = next.describe();
        entities.put(describe != null ? describe : next.toString(), next);
        return next;
    }

    @Override
    public Item[] getEntities() {
        if (!entitiesLoaded) {
            eventsRepository.loadCalendarEvents(calendarId, this);
            entitiesLoaded = true;
        }
        // Returns a snapshot array, so later changes to the map do not show in it.
        return entities.values().toArray(new Item[entities.size()]);
    }
}
