package app.calendar.entity;

import android.database.Cursor;

/**
 * Receives rows of a {@link Cursor}.
 */
public interface CursorConsumer {

    /**
     * Consumes the row the given {@link Cursor} is at.
     *
     * @param cursor
     *         The {@link Cursor} sitting on the row to process.
     */
    void consume(Cursor cursor);

}
