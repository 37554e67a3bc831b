/*
 * Base for settings fragments that receive an EntityBinder through onSettingsLoaded once settings
 * are available.
 */
package org.dmfs.android.authorityservices;

import androidx.appcompat.app.AppCompatActivity;

import org.dmfs.android.retentionmagic.RetentionFragment;

public abstract class BaseSettingsFragment extends RetentionFragment
{

    /**
     * The cast fails if the hosting activity is not an AppCompatActivity.
     */
    protected AppCompatActivity getAppCompatActivity()
    {
        return (AppCompatActivity) getActivity();
    }


    public abstract void onSettingsLoaded(EntityBinder binder);
}
