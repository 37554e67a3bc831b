package org.dmfs.carddav;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * A {@link Preference.OnPreferenceChangeListener} that sets the selected value returned by the {@link ListPreference} as summary.
 */
class DateFormatChangeListener implements Preference.OnPreferenceChangeListener
{
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (preference instanceof ListPreference)
		{
			ListPreference listPreference = (ListPreference) preference;
			// newValue must be a String among the entry values. The summary shows the matching
			// display entry rather than the raw value.
			listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
		}

		// Returning true lets the new value be stored.
		return true;
	}
}
