package org.dmfs.dav.resources;

import h.a.n.m.SingleValue;

/**
 * A property value that returns the value of the first value if it doesn't throw an exception, or the alternative value otherwise.
 *
 *
 */
public final class FallbackValue<T> implements SingleValue<T>
{

    private final h.a.n.c.ThrowingValue<T, ?> mPrimary;

    private final SingleValue<T> mAlternative;


    public FallbackValue(h.a.n.c.ThrowingValue<T, ?> primary, SingleValue<T> alternative)
    {
        mPrimary = primary;
        mAlternative = alternative;
    }


    public FallbackValue(h.a.n.c.ThrowingValue<T, ?> primary, T alternativeValue)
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
