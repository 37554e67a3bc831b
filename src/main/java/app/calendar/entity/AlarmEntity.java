/*
 * Represents one event reminder, made of a method and a number of minutes, read from a reminders
 * cursor row or copied from another MethodItem. Edits are only recorded in the pendingInsert and
 * pendingDelete flags. Later, commit turns them into delete and insert operations on an
 * AlarmOperations batch, and a pending delete takes precedence over a pending insert. Two alarms
 * count as the same when their describe strings, built from method and minutes, are equal.
 */
package app.calendar.entity;

import android.database.Cursor;

import app.sync.log.Log2;
import h.a.x.entity.Item;
import h.a.x.entity.event.MethodItem;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;

import java.io.IOException;

public class AlarmEntity
        implements MethodItem
{
    protected boolean pendingInsert;
    protected boolean pendingDelete;
    protected int source;
    /**
     * Provider row id, or -1 when the alarm has no stored row; commit uses it to choose between a
     * plain insert and a delete followed by an insert.
     */
    private long rowId = -1L;
    private int method;
    private int minutes;

    @Override
    public String key() {
        return null;
    }

    public AlarmEntity()
    {
        this.pendingDelete = false;
        this.pendingInsert = false;

        // Method -1 means no alarm is set; commit then queues nothing but still clears its pending
        // flag.
        this.method = -1;
        this.minutes = 0;

        this.source = 2;
    }

    @Override
    public String findValue(String key) {
        return null;
    }

    public AlarmEntity(Cursor cursor)
    {
        this.pendingDelete = false;
        this.pendingInsert = false;

        readCursor(cursor);

        // source is 4 for a zero-minute alarm when CalDavSyncAdapter.removeZeroAlarms is
        // set, otherwise 5.
        this.source = ((this.minutes == 0) && CalDavSyncAdapter.removeZeroAlarms ? 4 : 5);
    }

    public AlarmEntity(Item copy)
    {
        this.pendingDelete = false;
        this.pendingInsert = false;

        attach(copy);
        this.source = 6;
    }

    protected void readCursor(Cursor cursor)
    {
        this.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        this.minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
        this.method = cursor.getInt(cursor.getColumnIndex("method"));
    }

    @Override
    public boolean hasFlag(int flag) {
        // Since flag & 0 is always 0, this is true only for flag 0.
        return (flag & 0x0) == flag;
    }

    /**
     * Returns true whenever a pending change was handled, even when nothing was queued; the delete
     * branch returns early and clears only pendingDelete.
     */
    public boolean commit(AlarmOperations batch)
            throws IOException
    {
        if (this.pendingDelete)
        {
            // A row that was never stored (rowId -1) has nothing to delete.
            if (this.method != -1 && this.rowId != -1L)
            {
                batch.setRowId(this.rowId);
                batch.deleteAlarm();
                batch.queue();
            }
            this.pendingDelete = false;
            return true;
        }
        if (this.pendingInsert)
        {
            if (this.rowId == -1L)
            {
                if (this.method != -1)
                {
                    batch.insertAlarm(this.minutes, this.method);
                    batch.queue();
                }
            }
            else if (this.method != -1)
            {
                // deleteAlarm resets the batch row id to -1, which lets the insertAlarm below pass
                // its reference check, so the stored row is replaced rather than updated in place.
                batch.setRowId(this.rowId);
                batch.deleteAlarm();
                batch.queue();
                batch.insertAlarm(this.minutes, this.method);
                batch.queue();
            }
            this.pendingInsert = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(Item other)
            throws Exception
    {
        // Alarms match when method and minutes are both equal, since describe is built from both.
        return (isCompatible(other)) && (describe().equals(other.describe()));
    }

    @Override
    public int size2() {
        return this.source;
    }

    @Override
    public void attach(Item copy) {
        if (isCompatible(copy))
        {
            // rowId is left unchanged, so an entity that already has a stored row gets that row
            // replaced on commit.
            MethodItem alarm = (MethodItem)copy;

            this.method = alarm.getMethod();
            this.minutes = alarm.rank();

            this.pendingInsert = true;
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isRelatedTo(Item other)
            throws Exception
    {
        return (matches(other)) && (((MethodItem)other).getMethod() == this.method);
    }

    @Override
    public String describe()
    {
        // For method 1 and 15 minutes the result ends in "1x15".
        return "org.dmfs.sync.entities.calendar.SyncAlarm" + Integer.toString(this.method) + "x" + Integer.toString(this.minutes);
    }

    protected boolean isCompatible(Item other)
    {
        return other instanceof MethodItem;
    }

    public void markForRemoval()
    {
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAlarm", "removing alarm");
        this.pendingDelete = true;
    }

    @Override
    public int getMethod()
    {
        return this.method;
    }

    @Override
    public int rank()
    {
        return this.minutes;
    }
}
