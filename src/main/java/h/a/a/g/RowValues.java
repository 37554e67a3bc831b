package h.a.a.g;

import h.a.n.d.c_2;

import lib.common.utils.ordering.Sortable;

import java.util.Map;

/**
 * The values of a row, as read from a table.
 */
public final class RowValues<T>
{
	private final Map<String, String> values;


	public RowValues(Map<String, String> values)
	{
		this.values = values;
	}


	/**
	 * The value of the given column mapped by the given function, absent if the column is {@code null}.
	 *
	 * @throws IllegalArgumentException
	 * 		if the column was not read.
	 */
	public <V> Sortable<V> getValue(String column, c_2<? super String, ? extends V> function)
	{
		if (!values.containsKey(column))
		{
			throw new IllegalArgumentException(String.format("Column %s was not read", column));
		}
		return new h.a.n.i.c.MappedOptional<String, V>(function, new h.a.n.i.d.b_2<String>(values.get(column)));
	}
}
