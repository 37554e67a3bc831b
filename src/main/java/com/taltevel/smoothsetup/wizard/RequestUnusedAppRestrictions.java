package com.taltevel.smoothsetup.wizard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.smoothsetup.microfragments.UnusedAppRestrictionsRequestMicroFragment;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microwizard.box.Box;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microwizard.box.Boxable;
import org.dmfs.android.microwizard.box.ParcelableValue;

/**
 * Wrapper step around another step, that will display an interface to request an exemption from unused app restrictions.
 *
 * @param <T>
 *         The type of the step.
 */
public final class RequestUnusedAppRestrictions<T extends Boxable<T>> implements FragmentFactory<T>
{
    private final FragmentFactory<T> step;


    public RequestUnusedAppRestrictions(FragmentFactory<T> step)
    {
        this.step = step;
    }


    @Override
    public Box<FragmentFactory<T>> boxed()
    {
        // Only the wrapped step is boxed. WizardBox puts the wrapper back around it when the step
        // is unboxed.
        return new WizardBox<>(step);
    }


    @Override
    public MicroFragment<?> createFragment(Context context, final T state)
    {
        // The wrapped step goes to the fragment, which decides when to continue with it.
        return new UnusedAppRestrictionsRequestMicroFragment<>(state, step);
    }


    /**
     * Boxing the step.
     *
     * @param <T>
     *         The types of the step.
     */
    public static final class WizardBox<T extends Boxable<T>> implements Box<FragmentFactory<T>>
    {
        private final FragmentFactory<T> step;

        /**
         * Parcelable looks up a public static field with exactly this name to recreate boxes.
         */
        public static final Parcelable.Creator<WizardBox<?>> CREATOR = new Parcelable.Creator<WizardBox<?>>()
        {

            @SuppressWarnings("unchecked")
            @Override
            public WizardBox<?> createFromParcel(Parcel source)
            {
                // The cast to the raw FragmentFactory type is unchecked, which is why the warning is
                // suppressed.
                return new WizardBox<>((FragmentFactory) new ParcelableValue<>(source).value());
            }


            @Override
            public WizardBox<?>[] newArray(int size)
            {
                return new WizardBox[size];
            }
        };


        public WizardBox(FragmentFactory<T> step)
        {
            this.step = step;
        }


        @Override
        public FragmentFactory<T> value()
        {
            // Each call returns a new wrapper around the stored step.
            return new RequestUnusedAppRestrictions<>(step);
        }


        @Override
        public int describeContents()
        {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // This writes the inner step's box rather than the wrapper. Its own class and CREATOR
            // are recorded in the parcel and used to read it back.
            dest.writeParcelable(step.boxed(), flags);
        }
    }
}
