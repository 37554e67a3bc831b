/*
 * Maps a Boolean to and from an integer-valued column.
 */
package h.a.a.l.column;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * {@link ColumnMapper} for boolean values.
 */
public class BooleanColumn implements ColumnMapper<Boolean>
{
    private final String column;


    public BooleanColumn(String column)
    {
        this.column = column;
    }


    @Override
    public Boolean read(Cursor cursor)
    {
        // Any positive stored integer reads as true; zero or a negative value reads as false.
        return cursor.getInt(cursor.getColumnIndex(column)) > 0;
    }


    @Override
    public void write(ContentValues values, Boolean value)
    {
        // The value is unboxed here, so it must not be null. It is stored as the string "1" or
        // "0".
        values.put(column, value ? "1" : "0");
    }
}
