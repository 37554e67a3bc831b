package org.dmfs.android.microwizard.box;

import android.os.Parcelable;

import shared.utils.functional.suppliers.ValueSupplier;

/**
 * A {@link ValueSupplier} that can be marshaled through a {@link android.os.Parcel}.
 * 
 * @param <T>
 *            The type of the Object to be bundled.
 */
public interface Box<T> extends ValueSupplier<T>, Parcelable
{

}
