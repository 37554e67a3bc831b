package h.a.a.g.m.filter;

import lib.common.android.provider.FilteredQuery;
import lib.common.android.provider.Query;
import lib.common.android.provider.QueryFilter;

/**
 * This filter only filters queries that are marked as {@link Query#isFilterable()} Queries that are not marked filterable are returned as they are.
 * <p>
 * Constraint: If a {@link Query} isn't marked filterable then it is returned as-is, even if some form of filtering is required to make the query work!
 * </p>
 */
public final class ConditionalFilter implements QueryFilter
{
    private final QueryFilter delegate;


    public ConditionalFilter(QueryFilter delegate)
    {
        this.delegate = delegate;
    }


    @Override
    public <T> FilteredQuery<T> apply(Query<T> query)
    {
        // Non-filterable queries never reach the delegate and come back as the same object. A null
        // delegate fails only on a filterable query.
        return query.isFilterable() ? delegate.apply(query) : query;
    }

}
