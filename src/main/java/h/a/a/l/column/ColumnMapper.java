package h.a.a.l.column;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Interface to map a value to a column in a cursor or {@link ContentValues}.
 * 
 * @param <T>
 *            The type of the value mapped to the given column.
 */
public interface ColumnMapper<T>
{
    /**
     * Reads from the cursor's current row, so the cursor must already be positioned.
     */
    public T read(Cursor cursor);


    public void write(ContentValues values, T value);

}
