package org.dmfs.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import org.dmfs.caldav.lib.XmlIds;

/**
 * Activity to let the user set setup-options.
 */
public class SetupOptionsActivity extends PreferenceActivity
{
	/**
	 * One listener instance is shared by every list preference that has no summary.
	 */
	private final Preference.OnPreferenceChangeListener summaryListener = new SummaryUpdateListener(this);


	/**
	 * Restores values recursively.
	 * 
	 * @param group
	 *            The group to be restored.
	 * @param values
	 *            The values to be restored.
	 */
	private void restoreValues(PreferenceGroup group, Bundle values)
	{
		// values may be null. Values are strings, and check boxes hold "true" or "false" as
		// written by saveValues.
		for (int c = 0, l = group.getPreferenceCount(); c < l; ++c)
		{
			Preference preference = group.getPreference(c);
			if (preference instanceof PreferenceGroup)
			{
				// Nested categories and screens are walked with the same values bundle.
				restoreValues((PreferenceGroup) preference, values);
				continue;
			}
			if (preference instanceof ListPreference)
			{
				ListPreference listPreference = (ListPreference) preference;
				String key = listPreference.getKey();
				if (values != null && values.containsKey(key))
				{
					listPreference.setValue(values.getString(key));
				}
				if (TextUtils.isEmpty(listPreference.getSummary()))
				{
					// only preferences without a summary get the summary listener
					listPreference.setOnPreferenceChangeListener(summaryListener);

					// set the initial summary
					listPreference.setSummary(listPreference.getEntry());
				}
				continue;
			}
			if (preference instanceof CheckBoxPreference)
			{
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
				String key = preference.getKey();
				if (values != null && values.containsKey(key))
				{
					// parseBoolean gives false for anything except "true", ignoring case.
					checkBoxPreference.setChecked(Boolean.parseBoolean(values.getString(key)));
				}
				continue;
			}
		}
	}


	/**
	 * Saves/collects preference values recursively.
	 * 
	 * @param group
	 *            The group to be searched for values.
	 * @param values
	 *            The {@link Bundle} to collect the values in.
	 */
	private void saveValues(PreferenceGroup group, Bundle values)
	{
		// All nested groups write into one flat Bundle. A repeated key keeps the last value
		// written.
		for (int c = 0, l = group.getPreferenceCount(); c < l; ++c)
		{
			Preference preference = group.getPreference(c);
			if (preference instanceof PreferenceGroup)
			{
				saveValues((PreferenceGroup) preference, values);
				continue;
			}
			if (preference instanceof ListPreference)
			{
				ListPreference listPreference = (ListPreference) preference;
				// getValue may be null when no entry is selected.
				values.putString(listPreference.getKey(), listPreference.getValue());
			}
			else if (preference instanceof CheckBoxPreference)
			{
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
				String key = preference.getKey();
				values.putString(key, Boolean.toString(checkBoxPreference.isChecked()));
			}
		}
	}


	/**
	 * Back returns RESULT_OK carrying the values rather than cancelling. super is not called, so
	 * finish is called explicitly.
	 */
	@Override
	public void onBackPressed()
	{
		// implemented to provide the user entered values to the caller
		Intent intent = new Intent();

		Bundle values = new Bundle();
		saveValues(getPreferenceScreen(), values);

		// This key must match the extra read in onCreate.
		intent.putExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES", values);
		setResult(RESULT_OK, intent);

		finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(XmlIds.authenticator_setup_preferences);

		// Only on first creation, so the incoming values are not reapplied over edits after
		// recreation.
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			restoreValues(getPreferenceScreen(), intent.getBundleExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES"));
		}
	}
}
