/*
 * Builds insert and delete operations on the calendar reminders table for one event and appends
 * them to a shared BatchOperations. The target URI names the account and marks the caller as a
 * sync adapter. Each insertAlarm or deleteAlarm call prepares a builder, and queue must follow to
 * append it. Queue also records the batch position, so a later delete can target a row inserted
 * earlier in the same batch.
 */
package app.calendar.entity;

import android.content.ContentProviderOperation.Builder;
import android.net.Uri;

import contacts.groups.BatchOperations;
import android.provider.CalendarContract;

import java.io.IOException;

import static android.content.ContentProviderOperation.newDelete;
import static android.content.ContentProviderOperation.newInsert;

public class AlarmOperations
{
    private final long eventId;
    private final Uri uri;
    private final BatchOperations batch;
    private Builder builder;
    private int index;
    /**
     * Batch position of the operation that inserts the parent event, or -1 to use eventId
     * directly.
     */
    private int parentIndex;
    private long rowId;

    protected AlarmOperations(String accountName, String accountType, long parentId, long rowId, BatchOperations batch)
    {
        this.index = -1;
        this.parentIndex = -1;

        this.batch = batch;
        this.uri = CalendarContract.Reminders.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).appendQueryParameter("caller_is_syncadapter", "true").build();


        this.eventId = parentId;
        this.rowId = rowId;
    }

    protected AlarmOperations(String accountName, String accountType, long parentId, BatchOperations batch)
    {
        this(accountName, accountType, parentId, -1L, batch);
    }

    public Builder insertAlarm(int minutes, int method)
            throws IOException
    {
        if (this.rowId != -1L) {
            throw new IOException("reference already set");
        }
        this.builder = newInsert(this.uri).withYieldAllowed(true);
        if (this.parentIndex == -1) {
            this.builder.withValue("event_id", Long.valueOf(this.eventId));
        } else {
            // The event id is taken from the result of the operation at parentIndex, so an alarm
            // can belong to an event inserted in the same batch.
            this.builder.withValueBackReference("event_id", this.parentIndex);
        }
        this.builder.withValue("minutes", Integer.valueOf(minutes));
        this.builder.withValue("method", Integer.valueOf(method));

        return this.builder;
    }

    public void queue() {
        this.batch.add(this.builder.build());
        // Records the position of the operation just added, e.g. 4 after the fifth add.
        this.index = (this.batch.size() - 1);
    }

    protected void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    protected void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public Builder deleteAlarm()
            throws IOException
    {
        this.builder = newDelete(this.uri).withYieldAllowed(true);

        if (this.rowId != -1L) {
            this.builder.withSelection("_id=?", new String[] { String.valueOf(this.rowId) });
        } else {
            if (this.index == -1) {
                throw new IOException("No alarm to remove set!");
            }
            this.builder.withSelection("_id=?", new String[] { "-1" });
            // The back reference replaces selection argument 0 with the result of the operation at
            // index, so the delete targets what the last queued operation produced.
            this.builder.withSelectionBackReference(0, this.index);
        }

        // Clearing rowId lets a following insertAlarm pass its check.
        this.rowId = -1L;
        return this.builder;
    }
}
