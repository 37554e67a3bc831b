/*
 * Holds a projection's column names. toArray returns a copy, so callers cannot change the stored
 * array.
 */
package h.a.a.g.d;

import lib.common.android.provider.SortOrder;

/**
 * A projection of the given columns.
 */
public final class ColumnProjection<T> implements SortOrder<T>
{
	private final String[] columns;


	public ColumnProjection(String... columns)
	{
		this.columns = columns;
	}


	@Override
	public String[] toArray()
	{
		return columns.clone();
	}
}
