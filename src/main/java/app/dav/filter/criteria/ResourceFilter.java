package app.dav.filter.criteria;

import h.a.m.FilteringIterator;


/**
 * Lets through the resources a discovery found, leaving out empty entries.
 */
public final class ResourceFilter<T> implements FilteringIterator.a_2<T>
{
	@Override
	public boolean matches(T element)
	{
		return element != null;
	}
}
