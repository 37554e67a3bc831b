/*
 * Terminal wizard step whose fragment finishes the hosting activity. Done keeps no fields, so its
 * box writes nothing to the parcel, and both the CREATOR and value() simply build fresh instances;
 * the state passed to createFragment is ignored. Whatever is a data-free state type that serves as
 * its own box and its own value.
 */
package org.dmfs.carddav;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.dmfs.android.microfragments.MicroFragment;
import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microwizard.box.Box;
import org.dmfs.android.microwizard.box.Boxable;

/**
 * A final wizard step that finishes the wizard.
 *
 * @param <T>
 *         The wizard state type, e.g. {@link Whatever}.
 */
public final class Done<T> implements FragmentFactory<T>
{
    @Override
    public Box<FragmentFactory<T>> boxed()
    {
        // There are no fields to capture, so an empty box is enough to restore this step.
        return new WizardBox<>();
    }


    @Override
    public MicroFragment<?> createFragment(Context context, final T state)
    {
        // Context and state are not used; every call gets a new FinishMicroFragment.
        return new FinishMicroFragment();
    }


    public final static class WizardBox<T> implements Box<FragmentFactory<T>>
    {
        public final static Parcelable.Creator<WizardBox<?>> CREATOR = new Parcelable.Creator<WizardBox<?>>()
        {

            @Override
            public WizardBox<?> createFromParcel(Parcel source)
            {
                // Nothing was written in writeToParcel, so nothing is read here.
                return new WizardBox<>();
            }


            @Override
            public WizardBox<?>[] newArray(int size)
            {
                return new WizardBox[size];
            }
        };


        @Override
        public FragmentFactory<T> value()
        {
            // Unboxing yields a new Done, equivalent to the boxed one since neither holds data.
            return new Done<>();
        }


        @Override
        public int describeContents()
        {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // nothing to do
        }
    }


    public final static class Whatever implements Box<Whatever>, Boxable<Whatever>
    {
        public final static Parcelable.Creator<Whatever> CREATOR = new Parcelable.Creator<Whatever>()
        {

            @Override
            public Whatever createFromParcel(Parcel source)
            {
                return new Whatever();
            }


            @Override
            public Whatever[] newArray(int size)
            {
                return new Whatever[size];
            }
        };


        @Override
        public Whatever value()
        {
            // Returning this means boxing and unboxing never copy; the same instance comes back.
            return this;
        }


        @Override
        public Box<Whatever> boxed()
        {
            return this;
        }


        @Override
        public int describeContents()
        {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // nothing to do
        }
    }

}
