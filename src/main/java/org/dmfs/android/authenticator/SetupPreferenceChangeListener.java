/*
 * Shows the display label of a newly chosen ListPreference value as its summary, and accepts every
 * change.
 */
package org.dmfs.android.authenticator;

import android.preference.ListPreference;
import android.preference.Preference;

import org.dmfs.authenticator.SetupOptionsActivity;

class SetupPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{

	final SetupOptionsActivity activity;


	SetupPreferenceChangeListener(SetupOptionsActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (preference instanceof ListPreference)
		{
			ListPreference pref = (ListPreference) preference;
			// Maps the value to its label by index, e.g. values [a, b] with entries [Alpha, Beta]
			// and newValue b gives index 1, so summary Beta.
			pref.setSummary(pref.getEntries()[pref.findIndexOfValue((String) newValue)]);
		}
		// Returning true lets the preference store the new value.
		return true;
	}
}
