package org.dmfs.android.microwizard.box;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.n.d.BiFunction;
import h.a.n.d.c_2;

/**
 * A {@link Box} that takes another two {@link Box}es and uses a {@link BiFunction} to combine them into a {@link Box}ed value.
 * <p>
 * This can be used as a base for composed {@link Box}es by taking multiple values from the given boxes.
 * </p>
 * 
 */
public abstract class AbstractDoubleBox<U extends Boxable<U>, V extends Boxable<V>, T extends Boxable<T>> implements Box<T>
{

    /**
     * A {@link Parcelable.Creator} that can be used to restore {@link Box}es derived from {@link AbstractDoubleBox}.
     * 
     */
    public static final class DoubleBoxCreator<U extends Boxable<U>, V extends Boxable<V>, T extends Boxable<T>> implements
        Parcelable.Creator<Box<T>>
    {
        private final BiFunction<U, V, Box<T>> combinerCreator;
        private final c_2<Integer, Box<T>[]> arrayCreator;


        public DoubleBoxCreator(BiFunction<U, V, Box<T>> combinerCreator, c_2<Integer, Box<T>[]> arrayCreator)
        {
            this.combinerCreator = combinerCreator;
            this.arrayCreator = arrayCreator;
        }


        @Override
        public final Box<T> createFromParcel(Parcel source)
        {
            // Reads the two boxes in the same order writeToParcel wrote them, first then second.
            // Changing the order on either side restores the values into the wrong slots.
            return combinerCreator.value(new ParcelableValue<U>(source).value(), new ParcelableValue<V>(source).value());
        }


        @Override
        public final Box<T>[] newArray(int size)
        {
            return arrayCreator.value(size);
        }
    }

    private final U first;
    private final V second;
    private final BiFunction<U, V, T> combiner;


    protected AbstractDoubleBox(U box1, V box2, BiFunction<U, V, T> combiner)
    {
        this.first = box1;
        this.second = box2;
        this.combiner = combiner;
    }


    @Override
    public final int describeContents()
    {
        return 0;
    }


    @Override
    public final T value()
    {
        // The combiner runs on every call, and the result is not cached.
        return combiner.value(first, second);
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Writes each value's Box rather than the value itself, so the creator can unbox it with
        // ParcelableValue. The combiner is not written, so each subclass's creator must supply it
        // again.
        dest.writeParcelable(first.boxed(), flags);
        dest.writeParcelable(second.boxed(), flags);
    }
}
