package h.a.a.l.b;

import android.content.ContentValues;
import android.database.Cursor;

import app.client.xml.ColumnKeys;

import java.util.Map;


/**
 * Reads a value of an entity from the columns of a cursor row and writes it back to {@link ContentValues}.
 */
public interface ValueHandler<V>
{
	/**
	 * Puts the value of the cursor's current row into the given values. Returns whether the value changed.
	 */
	public boolean a(Cursor cursor, Map<ColumnKeys<?>, Object> values);


	/**
	 * Writes the value the given values hold for this handler, if any, to the given {@link ContentValues}.
	 */
	public void a(Map<ColumnKeys<?>, Object> values, ContentValues contentValues);
}
