/*
 * Holds one event attendee (name, email, type, status and relationship), read from an attendees
 * cursor row or copied from another NamedItem. Edits are recorded in pending flags that commit
 * turns into AttendeeOperations, and nothing is committed while CalDavSyncAdapter.syncAttendees is
 * off. Attendees are identified by email alone through describe, while isRelatedTo also requires
 * the same name, type and status. The NamedItem accessors return these fields under other names:
 * summarize gives the email, startOffset the type, endOffset the status and repeatCount the
 * relationship.
 */
package app.calendar.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.text.TextUtils;

import app.sync.log.Log2;
import h.a.x.entity.Item;
import h.a.x.entity.event.NamedItem;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;

import java.io.IOException;

public class AttendeeEntity
        implements NamedItem {
    protected boolean pendingInsert;
    protected int source;
    private String name;
    private String email;
    /**
     * Type, status and relationship are Integer so that a NULL column can stay null.
     */
    private Integer type;

    public String key() {
        return null;
    }

    private Integer status;
    private Integer relationship;
    /**
     * Provider row id, or -1 when the attendee has no stored row.
     */
    private long rowId = -1L;
    protected boolean pendingDelete;

    public String findValue(String key) {
        return null;
    }

    public AttendeeEntity(Cursor cursor) {
        this.type = null;
        this.status = null;
        this.relationship = null;
        this.pendingDelete = false;
        this.pendingInsert = false;

        readCursor(cursor);
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "attendee loaded: " + this.rowId + "  " + this.name + "   " + this.email + "   " + this.type + "  " + this.status + "  " + this.relationship);

        this.source = 5;
    }

    public AttendeeEntity(Item copy) {
        this.type = null;
        this.status = null;
        this.relationship = null;
        this.pendingDelete = false;
        this.pendingInsert = false;

        attach(copy);
        this.source = 6;

        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "attendee copied: " + this.rowId + "  " + this.name + "   " + this.email + "   " + this.type + "  " + this.status + "  " + this.relationship);
    }

    protected void readCursor(Cursor cursor) {
        this.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("attendeeName"));
        this.email = cursor.getString(cursor.getColumnIndex("attendeeEmail"));

        // Each nullable column is checked first, so a NULL leaves the field at the null the
        // constructor set.
        if (!cursor.isNull(cursor.getColumnIndex("attendeeType"))) {
            this.type = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("attendeeType")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("attendeeStatus"))) {
            this.status = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("attendeeStatus")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("attendeeRelationship")))
            this.relationship = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("attendeeRelationship")));
    }

    public boolean hasFlag(int flag) {
        return (flag & 0x0) == flag;
    }

    public boolean commit(AttendeeOperations batch) throws IOException {
        // With attendee sync off, both pending flags are left as they are and false is returned.
        if (!CalDavSyncAdapter.syncAttendees) {
            return false;
        }

        if (this.pendingDelete) {
            // A row that was never stored (rowId -1) has nothing to delete, so nothing is queued
            // and both pending flags are cleared.
            if (this.rowId == -1L) {
                this.pendingDelete = false;
                this.pendingInsert = false;
                return false;
            }
            batch.setRowId(this.rowId);

            batch.deleteAttendee();
            batch.queue();

            Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "removing attendee " + this.email);

            this.pendingDelete = false;
            return true;
        }
        if (this.pendingInsert) {
            if (this.rowId != -1L) {
                // deleteAttendee resets the batch row id to -1; without that, insertAttendee below
                // would throw "reference already set".
                batch.setRowId(this.rowId);

                batch.deleteAttendee();
                batch.queue();
            }

            ContentProviderOperation.Builder builder = batch.insertAttendee();
            // All five columns are written, null values included, so an absent type, status or
            // relationship is stored as NULL.
            builder.withValue("attendeeEmail", this.email);
            builder.withValue("attendeeName", this.name);
            builder.withValue("attendeeRelationship", this.relationship);
            builder.withValue("attendeeStatus", this.status);
            builder.withValue("attendeeType", this.type);
            batch.queue();
            Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "attendee committed");

            this.pendingInsert = false;
            return true;
        }
        return false;
    }

    public boolean matches(Item other) throws Exception {
        // Matching is by email only, so two entries with the same email but different names match.
        return (isCompatible(other)) && (describe().equals(other.describe()));
    }

    public int size2() {
        return this.source;
    }

    public void attach(Item copy) {
        if (isCompatible(copy)) {
            NamedItem attendee = (NamedItem) copy;

            // rowId is kept, so copying into an entity with a stored row replaces that row on
            // commit.
            this.name = attendee.getName();
            this.email = attendee.summarize();
            this.type = attendee.startOffset();
            this.status = attendee.endOffset();
            this.relationship = attendee.repeatCount();

            this.pendingInsert = true;
        }
    }

    public boolean isValid() {
        return false;
    }

    public boolean isRelatedTo(Item other) throws Exception {
        if (matches(other)) {
            NamedItem attendee = (NamedItem) other;

            // Name is compared with TextUtils.equals, and type and status count as equal when both
            // are null or equal by value. Relationship is not compared.
            if ((TextUtils.equals(attendee.getName(), this.name)) && (((this.type != null) && (this.type.equals(attendee.startOffset()))) || ((this.type == null) && (attendee.startOffset() == null))) && (((this.status != null) && (this.status.equals(attendee.endOffset()))) || ((this.status == null) && (attendee.endOffset() == null)))) {
                return true;
            }
        }

        return false;
    }

    public String describe() {
        // A null email makes the key end in "null", by string concatenation.
        return "org.dmfs.sync.entities.calendar.SyncAttendee" + this.email;
    }

    protected boolean isCompatible(Item other) {
        return other instanceof NamedItem;
    }

    public boolean needsRemoval() {
        // True when removal was requested or source is 4; commit itself looks only at
        // pendingDelete.
        return (this.pendingDelete) || (this.source == 4);
    }

    public void markForRemoval() {
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "removing attendee " + this.email);

        this.pendingDelete = true;
    }

    public String getName() {
        return this.name;
    }

    public String summarize() {
        return this.email;
    }

    public Integer startOffset() {
        return this.type;
    }

    public Integer endOffset() {
        return this.status;
    }

    public Integer repeatCount() {
        return this.relationship;
    }
}
