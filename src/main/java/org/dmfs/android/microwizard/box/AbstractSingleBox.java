package org.dmfs.android.microwizard.box;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.n.d.c_2;

/**
 * A {@link Box} that takes another {@link Box} and converts it's value using a {@link c_2}.
 * <p>
 * This can be used as a base for composed {@link Box}es by taking values from a {@link Box} and manipulating them.
 * </p>
 * 
 */
public abstract class AbstractSingleBox<V extends Boxable<V>, T extends Boxable<T>> implements Box<T>
{

    /**
     * A {@link Parcelable.Creator} that can be used to restore {@link Box}es derived from {@link AbstractSingleBox}.
     * 
     */
    public static final class SingleBoxCreator<V extends Boxable<V>, T extends Boxable<T>> implements Parcelable.Creator<Box<T>>
    {
        private final c_2<V, Box<T>> converterCreator;
        private final c_2<Integer, Box<T>[]> arrayCreator;


        public SingleBoxCreator(c_2<V, Box<T>> converterCreator, c_2<Integer, Box<T>[]> arrayCreator)
        {
            this.converterCreator = converterCreator;
            this.arrayCreator = arrayCreator;
        }


        @Override
        public final Box<T> createFromParcel(Parcel source)
        {
            // Reads back the single boxed input that writeToParcel wrote, and lets the creator
            // rebuild the concrete box around it.
            return converterCreator.value(new ParcelableValue<V>(source).value());
        }


        @Override
        public final Box<T>[] newArray(int size)
        {
            return arrayCreator.value(size);
        }

    }

    private final V input;
    private final c_2<V, T> converter;


    protected AbstractSingleBox(V input, c_2<V, T> mapper)
    {
        this.input = input;
        this.converter = mapper;
    }


    @Override
    public final int describeContents()
    {
        return 0;
    }


    @Override
    public final T value()
    {
        // The mapping is applied on every call, and the result is not cached.
        return converter.value(input);
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Only the input is parcelled. The converter must be supplied again by the concrete
        // creator when the box is restored.
        dest.writeParcelable(input.boxed(), flags);
    }
}
