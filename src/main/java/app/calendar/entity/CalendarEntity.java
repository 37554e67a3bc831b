/*
 * Wraps one calendar event row and the EventEntity children that belong to it, bridging cursor
 * rows from an EntityStore and Item objects from the sync side. A cursor-built instance reads its
 * row id, its Base64-encoded source, its eTag and flags in addFromCursor, derives a numeric state,
 * and loads child rows from the store unless the state is 1. An Item-built instance takes state 6
 * and copies children in through attach. Later writeEntry, setLabel, remove and run fan each
 * change out to every EventEntity in entries.
 */
package app.calendar.entity;

import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.LabeledItem;
import h.a.x.entity.event.ParentItem;
import android.provider.CalendarContract.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CalendarEntity implements ParentItem, CursorListener, EntityContainer {

    private int state;
    private String source;
    private String eTag;
    private ArrayList<LabeledItem> entries;
    private long rowId;
    private EntityStore store;
    private boolean dirty;
    private String syncData;
    private boolean removing;
    private boolean sourceLoaded;
    private EventEntity primaryEntry;

    public CalendarEntity(Cursor cursor, EntityStore store) {
        this.entries = new ArrayList<LabeledItem>();
        this.rowId = -1;
        this.dirty = false;
        this.removing = false;
        this.sourceLoaded = false;
        this.primaryEntry = null;
        this.store = store;
        addFromCursor(cursor);
        // Rows classed as state 1 skip the eager load here; getEntities still loads them lazily on
        // first use.
        if (this.state != 1) {
            Log2.debug("org.dmfs.calendar.CalendarEntity", "loading event data for " + this.source);
            this.loadEntities();
        }
    }

    public CalendarEntity(Item item, EntityStore store) throws Exception {
        this.entries = new ArrayList<LabeledItem>();
        this.rowId = -1;
        this.dirty = false;
        this.removing = false;
        this.sourceLoaded = false;
        this.primaryEntry = null;
        if (!this.isCompatible(item)) {
            throw new IOException("incompatible syncClass");
        }
        this.state = 6;
        this.source = item.describe();
        this.eTag = item.key();
        // The store must be set before attach, because nextEntity passes it to each new
        // EventEntity.
        this.store = store;
        this.attach(item);
    }

    /**
     * Runs at most once per successful fillEntities and never while rowId is -1, so Item-built
     * instances are never filled from the store. The lookup by source re-encodes the decoded
     * source with the same flags addFromCursor decoded it with.
     */
    private void loadEntities() {
        if (!this.sourceLoaded && this.rowId != -1) {
            this.sourceLoaded = this.store.fillEntities(this.rowId, this);
            if (!TextUtils.isEmpty(this.source)) {
                final byte[] bytes = this.source.getBytes();
                this.store.fillEntitiesBySource(Base64.encodeToString(bytes, 10), this);
            }
        }
    }

    @Override
    public String key() {
        return this.eTag;
    }

    /**
     * The argument is ignored; every lookup yields the eTag.
     */
    @Override
    public String findValue(final String s) {
        return this.eTag;
    }

    @Override
    public void loadFromCursor(final Cursor cursor) {
        // The latest entry whose isExpired is false becomes primaryEntry. Every entry, expired or
        // not, is still added to entries.
        final EventEntity e = new EventEntity(cursor, this.store);
        if (TextUtils.isEmpty(e.caption()) && !TextUtils.isEmpty(this.syncData)) {
            e.setUid(this.syncData);
        }
        if (!e.isExpired()) {
            this.primaryEntry = e;
        }
        this.entries.add(e);
    }

    @Override
    public void writeEntry(final String source, final String eTag) throws IOException {
        // A call with the eTag already held is a no-op, so children are not rewritten.
        if (!TextUtils.equals(this.eTag, eTag)) {
            this.eTag = eTag;
            this.source = source;
            final Iterator<LabeledItem> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
                ((EventEntity) iterator.next()).writeEntry(source, eTag);
            }
        }
    }

    @Override
    public void addEntities(final List<Item> list) {
    }

    @Override
    public boolean hasFlag(final int n) {
        // True only for 0 and 2, e.g. n=3 gives 3&2=2, not 3, so false.
        return (n & 0x2) == n;
    }

    @Override
    public boolean matches(final Item item) throws Exception {
        return this.isCompatible(item) && TextUtils.equals(this.describe(), item.describe());
    }

    @Override
    public boolean run(CancelFlag cancelFlag) throws Exception {
        boolean changed = false;
        // After remove(), each child is run for its deletion and its result is discarded. Both
        // flags are then cleared and true is reported, so the removal counts as a change once.
        if (this.removing) {
            for (final LabeledItem entry : this.entries) {
                ((EventEntity) entry).run(cancelFlag);
            }
            this.dirty = false;
            this.removing = false;
            return true;
        }
        for (final LabeledItem entry : this.entries) {
            // The non-short-circuit |= runs every child even after one reports a change. An empty
            // list yields false.
            changed |= ((EventEntity) entry).run(cancelFlag);
        }
        return changed;
    }

    @Override
    public int size2() {
        return this.state;
    }

    @Override
    public void addFromCursor(final Cursor cursor) {
        // Reads the flags and source once per row. The state chosen below is checked in a fixed
        // order, so deletion outranks a missing source, which outranks a modification.
        this.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String string = cursor.getString(cursor.getColumnIndex("_sync_id"));
        boolean fromException = false;
        if (TextUtils.isEmpty(string)) {
            // fall back to the source of the original event
            string = cursor.getString(cursor.getColumnIndex(Events.ORIGINAL_SYNC_ID));
            fromException = !TextUtils.isEmpty(string);
            if (fromException) {
                Log2.debug("org.dmfs.calendar.CalendarEntity", "loading source from exception");
            }
        }
        if (!TextUtils.isEmpty(string)) {
            try {
                this.source = new String(Base64.decode(string, 10));
                // A decoded value not starting with "http" is dropped, so the row falls through to
                // state 2 unless it is deleted.
                if (!this.source.startsWith("http")) {
                    Log2.error("org.dmfs.calendar.CalendarEntity", "illegal source '" + this.source + "' in calendar " + cursor.getLong(cursor.getColumnIndex("calendar_id")) + " - assuming new event");
                    this.source = null;
                }
            }
            catch (final Exception ex) {
                Log2.error("org.dmfs.calendar.CalendarEntity", "illegal base-64 '" + string + "' in calendar " + cursor.getLong(cursor.getColumnIndex("calendar_id")) + " - assuming new event");
                this.source = null;
            }
        }
        this.eTag = cursor.getString(cursor.getColumnIndex(Events.SYNC_DATA1));
        final boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
        // A deleted row is never counted as modified.
        final boolean modified = cursor.getInt(cursor.getColumnIndex(Events.DIRTY)) != 0 && !deleted;
        int state = 1;
        // A deleted row whose source came only from ORIGINAL_SYNC_ID does not get state 4. It is
        // classed by its source like any other row.
        if (deleted && !fromException) {
            state = 4;
        }
        else if (TextUtils.isEmpty(this.source)) {
            state = 2;
        }
        else if (modified || this.store.existsBySource(string)) {
            state = 3;
        }
        this.state = state;
        // sync_data2 is read only on API level 14 and up; on older levels syncData stays null.
        if (Build.VERSION.SDK_INT >= 14) {
            this.syncData = cursor.getString(cursor.getColumnIndex("sync_data2"));
        }
    }

    @Override
    public void attach(final Item item) throws Exception {
        if (!(item instanceof ParentItem)) {
            throw new IOException("incompatible syncclass");
        }
        final ParentItem parent = (ParentItem) item;
        // Old children are only marked deleted, not dropped from entries, so run can still process
        // their deletion next to the new ones.
        final Iterator<LabeledItem> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            ((EventEntity) iterator.next()).markDeleted();
        }
        final Iterator<Item> iterator2 = parent.getChildren().iterator();
        while (iterator2.hasNext()) {
            // Children that are not LabeledItem make nextEntity return null and are skipped.
            this.nextEntity(iterator2.next());
        }
        this.source = parent.describe();
        this.eTag = parent.key();
        this.dirty = true;
    }

    @Override
    public void setLabel(final String uid) {
        final Iterator<LabeledItem> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            ((EventEntity) iterator.next()).setUid(uid);
        }
    }

    @Override
    public boolean hasEntity(final int n) {
        // True only for 0, 1, 8 and 9. For example n=9 gives 9&9=9, true, and n=2 gives 0, false.
        return (n & 0x9) == n;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isRelatedTo(final Item item) throws Exception {
        // item is a ParentItem (see isCompatible) whose key is the eTag.
        return this.state == 1 && this.matches(item) && TextUtils.equals(this.eTag, ((ParentItem) item).key());
    }

    @Override
    public String describe() {
        return this.source;
    }

    @Override
    public void removeEntity(final Item item) {
        // Membership uses equals, so an item not held here is ignored rather than cast.
        if (this.entries.contains(item)) {
            ((EventEntity) item).markDeleted();
        }
    }

    @Override
    public Item previousEntity(final Item item) throws Exception {
        // Returns the first entry that matches in list order, or null when none does.
        for (LabeledItem labeledItem : this.entries) {
            if (labeledItem.matches(item)) {
                return labeledItem;
            }
        }
        return null;
    }

    @Override
    public Item nextEntity(final Item item) throws Exception {
        if (item instanceof LabeledItem) {
            final EventEntity e = new EventEntity(item, this.store);
            this.entries.add(e);
            return e;
        }
        return null;
    }

    @Override
    public String getDescription() {
        return this.source;
    }

    public void remove() {
        this.removing = true;
        // getEntities may lazily load the children first, so rows not yet read are marked deleted
        // too.
        final Item[] entities = this.getEntities();
        for (final Item entity : entities) {
            ((EventEntity) entity).markDeleted();
        }
        Log2.debug("org.dmfs.calendar.CalendarEntity", "removing event " + this.source);
    }

    protected boolean isCompatible(final Item item) {
        return item instanceof ParentItem;
    }

    @Override
    public Item[] getEntities() {
        if (!this.sourceLoaded) {
            this.loadEntities();
        }
        // The array is a copy; changing it leaves entries untouched.
        return this.entries.toArray(new EventEntity[this.entries.size()]);
    }

    @Override
    public Set<Item> getChildren() {
        // The copy is a set, so entries equal by equals collapse to one.
        return new HashSet<Item>(this.entries);
    }
}
