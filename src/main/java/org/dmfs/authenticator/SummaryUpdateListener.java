package org.dmfs.authenticator;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * This listener sets the summary of a changed {@link ListPreference} to the entry of its new value.
 * 
 */
class SummaryUpdateListener implements Preference.OnPreferenceChangeListener
{
	final SetupOptionsActivity activity;


	SummaryUpdateListener(SetupOptionsActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Other preference types are accepted unchanged.
		if (preference instanceof ListPreference)
		{
			ListPreference listPreference = (ListPreference) preference;
			// newValue must be one of the entry values. An unknown value gives index -1, and the
			// array access throws.
			listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
		}
		// Returning true lets the new value be stored.
		return true;
	}
}
