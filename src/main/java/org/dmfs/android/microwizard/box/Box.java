package org.dmfs.android.microwizard.box;

import android.os.Parcelable;

import h.a.n.m.SingleValue;

/**
 * A {@link SingleValue} that can be marshaled through a {@link android.os.Parcel}.
 * 
 * @param <T>
 *            The type of the Object to be bundled.
 */
public interface Box<T> extends SingleValue<T>, Parcelable
{

}
