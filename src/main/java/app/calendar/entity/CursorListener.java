/*
 * Callback that receives cursor rows, either to load from them or to add each one.
 */
package app.calendar.entity;

import android.database.Cursor;

public interface CursorListener {

    void loadFromCursor(Cursor cursor);

    void addFromCursor(Cursor cursor);
}
