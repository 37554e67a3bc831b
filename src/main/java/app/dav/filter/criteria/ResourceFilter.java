package app.dav.filter.criteria;

import h.a.m.d_2;


/**
 * Lets through the resources a discovery found, leaving out empty entries.
 */
public final class ResourceFilter<T> implements d_2.a_2<T>
{
	@Override
	public boolean matches(T element)
	{
		return element != null;
	}
}
