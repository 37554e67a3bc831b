package h.a.a.g.m.filter;

import lib.common.android.provider.FilteredQuery;
import lib.common.android.provider.Query;
import lib.common.android.provider.QueryFilter;

/**
 * A {@link QueryFilter} that can be used where a filter is needed but no filtering is applied.
 */
public final class PassThroughFilter implements QueryFilter
{
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public final static QueryFilter INSTANCE = new PassThroughFilter();


    @Override
    public <T> FilteredQuery<T> apply(Query<T> query)
    {
        // Compiles only because a Query is itself a FilteredQuery; nothing is added or removed.
        return query;
    }

}
