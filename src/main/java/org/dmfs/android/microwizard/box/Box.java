package org.dmfs.android.microwizard.box;

import android.os.Parcelable;

import h.a.n.m.a_2;

/**
 * A {@link a_2} that can be marshaled through a {@link android.os.Parcel}.
 * 
 * @param <T>
 *            The type of the Object to be bundled.
 */
public interface Box<T> extends a_2<T>, Parcelable
{

}
