/*
 * Click handler for the create-account entry: it has the editor start the account manager's
 * add-account flow and reports the click as handled.
 */
package org.dmfs.carddav;

import android.preference.Preference;

/**
 * Listener that creates accounts.
 */
class CreateAccountClickListener implements Preference.OnPreferenceClickListener
{
	private final GlobalSettingsEditor settingsEditor;


	CreateAccountClickListener(GlobalSettingsEditor settingsEditor)
	{
		this.settingsEditor = settingsEditor;
	}


	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		settingsEditor.addAccount2();
		return true;
	}

}
