/*
 * Links one values-map key to one column. Reading stores the column's value under the key and
 * reports whether it changed. Writing copies the key's value back to the column.
 */
package h.a.a.l.b;

import android.content.ContentValues;
import android.database.Cursor;

import app.client.xml.ColumnKeys;
import h.a.a.l.column.ColumnMapper;

import java.util.Map;


/**
 * A {@link ValueHandler} for a value stored in one column.
 */
public final class ColumnValueHandler<V> implements ValueHandler<V>
{
	private final ColumnKeys<V> key;
	private final ColumnMapper<V> column;


	public ColumnValueHandler(ColumnKeys<V> key, ColumnMapper<V> column)
	{
		this.key = key;
		this.column = column;
	}


	@Override
	public boolean a(Cursor cursor, Map<ColumnKeys<?>, Object> values)
	{
		V value = column.read(cursor);
		Object old = values.put(key, value);
		// The comparison is null-safe. A null read counts as a change only if a non-null value was
		// stored before; an equal value, such as 5 then 5, is no change.
		return value == null ? old != null : !value.equals(old);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void a(Map<ColumnKeys<?>, Object> values, ContentValues contentValues)
	{
		// The check is containsKey, not a null test, so a key explicitly mapped to null still
		// writes that null into the column.
		if (values.containsKey(key))
		{
			column.write(contentValues, (V) values.get(key));
		}
	}
}
