/*
 * Rebuilds a Congratulations.WizardBox from a parcel by reading a single int, and allocates typed
 * arrays of those boxes for unmarshalling.
 */
package com.taltevel.smoothsetup.wizard;

import android.os.Parcel;
import android.os.Parcelable;


final class CongratulationsBoxCreator implements Parcelable.Creator<Congratulations.WizardBox>
{

    @Override
    public Congratulations.WizardBox createFromParcel(Parcel source)
    {
        return new Congratulations.WizardBox(source.readInt());
    }


    @Override
    public Congratulations.WizardBox[] newArray(int size)
    {
        return new Congratulations.WizardBox[size];
    }

}
