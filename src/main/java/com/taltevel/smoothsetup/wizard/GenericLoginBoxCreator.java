/*
 * Rebuilds a GenericLogin.WizardBox from a parcel by reading three fragment factories in turn and
 * passing them to the box constructor, and allocates typed box arrays.
 */
package com.taltevel.smoothsetup.wizard;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microwizard.box.b_2;


final class GenericLoginBoxCreator implements Parcelable.Creator<GenericLogin.WizardBox>
{

    @SuppressWarnings ("unchecked")
    @Override
    public GenericLogin.WizardBox createFromParcel(Parcel source)
    {
        // The three values come from the same parcel one after another, so their order must match
        // the order they were written; each is cast to FragmentFactory unchecked.
        return new GenericLogin.WizardBox((FragmentFactory) new b_2<>(source).value(),
                (FragmentFactory) new b_2<>(source).value(),
                (FragmentFactory) new b_2<>(source).value());
    }


    @Override
    public GenericLogin.WizardBox[] newArray(int size)
    {
        return new GenericLogin.WizardBox[size];
    }

}
