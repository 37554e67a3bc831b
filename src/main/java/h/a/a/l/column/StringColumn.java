/*
 * Maps a String to and from one named column with no conversion in either direction.
 */
package h.a.a.l.column;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * {@link ColumnMapper} for string values.
 */
public class StringColumn implements ColumnMapper<String>
{
    private final String column;


    public StringColumn(String column)
    {
        this.column = column;
    }


    @Override
    public String read(Cursor cursor)
    {
        // The column is looked up by name on each read, so it may sit at any position in the
        // cursor's projection.
        return cursor.getString(cursor.getColumnIndex(column));
    }


    @Override
    public void write(ContentValues values, String value)
    {
        // A null string is put as a null entry for the column.
        values.put(column, value);
    }
}
