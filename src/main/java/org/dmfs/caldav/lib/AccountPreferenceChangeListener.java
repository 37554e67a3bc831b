/*
 * Updates a changed preference's summary to show its new value, and reacts to two of the editor's
 * own preferences. If the sync interval is set below ten minutes, a cancellable warning dialog
 * appears. Toggling the auto-sync checkbox enables or disables the long-term sync preference when
 * that preference exists.
 */
package org.dmfs.caldav.lib;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * A listener for the account preference editor. This helps to set the preference values as summaries.
 * 
 */
class AccountPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{

	final AccountPreferenceEditor editor;


	AccountPreferenceChangeListener(AccountPreferenceEditor editor)
	{
		this.editor = editor;
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (ListPreference.class.isInstance(preference))
		{
			ListPreference listPref = (ListPreference) preference;

			// Set summary to be the user-description for the selected value
			listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String) newValue)]);
			if (listPref == editor.syncInterval)
			{
				try
				{
					// A value of "300000" is below 10 * 60 * 1000 = 600000 and shows the warning,
					// while "600000" does not. Text that is not a number makes parseLong throw,
					// and the catch below skips the dialog.
					long interval = Long.parseLong((String) newValue);
					if (interval < 10 * 60 * 1000)
					{
						// The editor itself serves as the dialog's context, so it must be a
						// Context that can show windows.
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(editor);
						dialogBuilder.setTitle(R.string.dlg_warning);
						dialogBuilder.setMessage(R.string.high_frequency_sync_warning);
						dialogBuilder.setCancelable(true);
						dialogBuilder.setNeutralButton(R.string.thanks_for_the_warning, new DismissClickListener(this));
						dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
						dialogBuilder.show();
					}
				}
				catch (Exception e)
				{
					// ignore
				}
			}
		}
		else if (EditTextPreference.class.isInstance(preference))
		{
			EditTextPreference editPref = (EditTextPreference) preference;
			editPref.setSummary((String) newValue);
		}
		else if (CheckBoxPreference.class.isInstance(preference) && ((CheckBoxPreference) preference == editor.syncAuto) && (editor.longTermSync != null))
		{
			// The new value of a checkbox preference is a Boolean, so the long-term preference is
			// enabled exactly while auto sync is being switched on.
			editor.longTermSync.setEnabled((Boolean) newValue);
		}
		// Every branch returns true, so every change is accepted and stored.
		return true;
	}
}
