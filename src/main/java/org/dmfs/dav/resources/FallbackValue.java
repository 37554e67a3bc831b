package org.dmfs.dav.resources;

import h.a.n.m.a_2;

/**
 * A property value that returns the value of the first value if it doesn't throw an exception, or the alternative value otherwise.
 *
 *
 */
public final class FallbackValue<T> implements a_2<T>
{

    private final h.a.n.c.a_2<T, ?> mPrimary;

    private final a_2<T> mAlternative;


    public FallbackValue(h.a.n.c.a_2<T, ?> primary, a_2<T> alternative)
    {
        mPrimary = primary;
        mAlternative = alternative;
    }


    public FallbackValue(h.a.n.c.a_2<T, ?> primary, T alternativeValue)
    {
        this(primary, () -> alternativeValue);
    }


    @Override
    public T value()
    {
        // Any Throwable from the primary, errors included, selects the alternative. An exception
        // thrown by the alternative itself reaches the caller.
        try
        {
            return mPrimary.value();
        }
        catch (Throwable e)
        {
            return mAlternative.value();
        }
    }
}
