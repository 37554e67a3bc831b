package org.dmfs.android.microwizard.box;

/**
 * An interface for anything that can be wrapped into a {@link android.os.Parcelable}.
 * 
 */
public interface Boxable<T>
{
    /**
     * A {@link Box} that contains the value that can be unboxed later.
     * 
     * @return A {@link Box} containing this value.
     */
    public Box<T> boxed();
}
