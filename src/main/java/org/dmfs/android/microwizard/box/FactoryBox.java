package org.dmfs.android.microwizard.box;

import android.os.Parcel;

import h.a.n.m.SingleValue;

/**
 * A {@link Box} that writes nothing to its {@link Parcel} and takes its value from a {@link SingleValue}.
 */
public abstract class FactoryBox<T> implements Box<T>
{
    private SingleValue<T> source;


    protected FactoryBox(SingleValue<T> source)
    {
        this.source = source;
    }


    @Override
    public final int describeContents()
    {
        return 0;
    }


    @Override
    public final T value()
    {
        return source.value();
    }


    /**
     * Nothing is parcelled, so a restored instance gets its value only from its own source.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // nothing to write here
    }

}
