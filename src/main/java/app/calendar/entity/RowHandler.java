/*
 * Callback given a cursor positioned on the row to apply.
 */
package app.calendar.entity;

import android.database.Cursor;

public interface RowHandler {

    void applyRow(Cursor cursor);
}
