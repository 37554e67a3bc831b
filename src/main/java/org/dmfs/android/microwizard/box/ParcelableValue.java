/*
 * Reads a Parcelable back from a Parcel using this class's class loader, or wraps a given one, and
 * returns its unboxed value on each call.
 */
package org.dmfs.android.microwizard.box;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.n.m.SingleValue;

public final class ParcelableValue<T> implements SingleValue<T>
{
    private final Parcelable parcelable;


    public ParcelableValue(Parcel in)
    {
        this((Parcelable) in.readParcelable(ParcelableValue.class.getClassLoader()));
    }


    public ParcelableValue(Parcelable parcelable)
    {
        this.parcelable = parcelable;
    }


    @SuppressWarnings("unchecked")
    @Override
    public T value()
    {
        // Throws ClassCastException if the stored object is not a Box.
        return ((Box<T>) parcelable).value();
    }

}
