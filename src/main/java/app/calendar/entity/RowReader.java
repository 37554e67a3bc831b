/*
 * Callback given a cursor positioned on the row to read.
 */
package app.calendar.entity;

import android.database.Cursor;

public interface RowReader {

    void readRow(Cursor cursor);

}
