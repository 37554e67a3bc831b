/*
 * Maps an Integer to and from one named column without conversion.
 */
package h.a.a.l.column;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * {@link ColumnMapper} for integer values.
 */
public class IntegerColumn implements ColumnMapper<Integer>
{
    private final String column;


    public IntegerColumn(String column)
    {
        this.column = column;
    }


    @Override
    public Integer read(Cursor cursor)
    {
        // The primitive from getInt is boxed, so the result is never null, even for a NULL column.
        return cursor.getInt(cursor.getColumnIndex(column));
    }


    @Override
    public void write(ContentValues values, Integer value)
    {
        // A null Integer is put as a null entry for the column.
        values.put(column, value);
    }
}
