/*
 * Builds insert and delete operations on the calendar attendees table for one event and appends
 * them to a shared BatchOperations, in the same way as the reminders builder. insertAttendee sets
 * only event_id and returns the builder, so the caller can add attendee columns before calling
 * queue. Queue appends the operation and records its batch position for later back references.
 */
package app.calendar.entity;

import android.content.ContentProviderOperation.Builder;
import android.net.Uri;

import contacts.groups.BatchOperations;
import android.provider.CalendarContract;

import java.io.IOException;

import static android.content.ContentProviderOperation.newDelete;
import static android.content.ContentProviderOperation.newInsert;

public class AttendeeOperations
{
    private final Uri uri;
    private final long eventId;
    private final BatchOperations batch;
    private Builder builder;
    /**
     * Position of the last queued operation in the batch, -1 before the first queue.
     */
    private int index = -1;
    private int parentIndex = -1;
    private long rowId;

    protected AttendeeOperations(String accountName, String accountType, long eventId, long rowId, BatchOperations batch) {
        this.uri = CalendarContract.Attendees.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).appendQueryParameter("caller_is_syncadapter", "true").build();

        this.batch = batch;

        this.eventId = eventId;
        this.rowId = rowId;
    }

    protected AttendeeOperations(String accountName, String accountType, long eventId, BatchOperations batch) {
        this(accountName, accountType, eventId, -1L, batch);
    }

    public void queue() {
        // Builds whichever builder was prepared last; before any insertAttendee or deleteAttendee
        // the builder is null and this throws NullPointerException.
        this.batch.add(this.builder.build());
        this.index = (this.batch.size() - 1);
    }

    protected void setParentIndex(int index) {
        this.parentIndex = index;
    }

    protected void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public Builder insertAttendee()
            throws IOException {
        // An insert is refused while a stored row is targeted; deleteAttendee clears rowId first.
        if (this.rowId != -1L) {
            throw new IOException("reference already set");
        }
        this.builder = newInsert(this.uri).withYieldAllowed(true);
        if (this.parentIndex == -1) {
            this.builder.withValue("event_id", Long.valueOf(this.eventId));
        } else {
            this.builder.withValueBackReference("event_id", this.parentIndex);
        }

        return this.builder;
    }

    public Builder deleteAttendee() throws IOException {
        this.builder = newDelete(this.uri).withYieldAllowed(true);

        if (this.rowId != -1L) {
            this.builder.withSelection("_id=?", new String[]{String.valueOf(this.rowId)});
        }
        else {
            if (this.index == -1){
                throw new IOException("No attendee to remove set!");
            }

            this.builder.withSelection("_id=?", new String[] { "-1" });
            // Selection argument 0 is replaced with the result of the operation at index, i.e. the
            // last one this object queued.
            this.builder.withSelectionBackReference(0, this.index);
        }

        this.rowId = -1L;
        return this.builder;
    }
}
