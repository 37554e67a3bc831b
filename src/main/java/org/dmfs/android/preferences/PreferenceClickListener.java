/*
 * Forwards a click on a view to the SettingsClickListener stored in its SettingsPreference, and
 * does nothing while none is set.
 */
package org.dmfs.android.preferences;

import android.view.View;


class PreferenceClickListener implements View.OnClickListener
{
    final SettingsPreference preference;


    PreferenceClickListener(SettingsPreference preference)
    {
        this.preference = preference;
    }


    @Override
    public void onClick(View v)
    {
        if (preference.listener != null)
        {
            preference.listener.onPreferenceClicked(preference);
        }
    }
}
