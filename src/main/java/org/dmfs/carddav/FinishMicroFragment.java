/*
 * Last micro fragment of a wizard: its title comes from a string resource, and the Fragment it
 * supplies closes the hosting activity with RESULT_OK as soon as its view would be created. Having
 * no fields, it parcels to nothing, and the CREATOR rebuilds it from scratch.
 */
package org.dmfs.carddav;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;

import org.dmfs.carddav.lib.R;

/**
 * Micro fragment that finishes the hosting activity with a positive result.
 */
public final class FinishMicroFragment implements MicroFragment<String>
{
    @Override
    public String title(Context context)
    {
        return context.getString(R.string.finish_title);
    }


    @Override
    public String parameter()
    {
        return "";
    }


    @Override
    public boolean skipOnBack()
    {
        // Back navigation does not skip this step.
        return false;
    }


    @Override
    public Fragment fragment(Context context, @Nullable MicroFragmentHost host)
    {
        // The host argument is not used and may be null.
        return new FinishFragment();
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

    public final static Parcelable.Creator<FinishMicroFragment> CREATOR = new Parcelable.Creator<FinishMicroFragment>()
    {
        @Override
        public FinishMicroFragment createFromParcel(Parcel in)
        {
            return new FinishMicroFragment();
        }


        @Override
        public FinishMicroFragment[] newArray(int size)
        {
            return new FinishMicroFragment[size];
        }
    };

    public final static class FinishFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            // requireActivity throws if the fragment is not attached, so this relies on the
            // fragment having been added to an activity.
            Activity activity = requireActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            // No view is inflated; the activity is already finishing, so there is nothing to show.
            return null;
        }
    }
}
