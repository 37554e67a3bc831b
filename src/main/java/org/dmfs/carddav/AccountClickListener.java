/*
 * Turns a click on an account entry into the authority chooser, taking the preference title as the
 * account name and the editor's account type as its type.
 */
package org.dmfs.carddav;

import android.accounts.Account;
import android.preference.Preference;

class AccountClickListener implements Preference.OnPreferenceClickListener
{
	private final GlobalSettingsEditor settingsEditor;


	AccountClickListener(GlobalSettingsEditor settingsEditor)
	{
		this.settingsEditor = settingsEditor;
	}


	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Account account = new Account(preference.getTitle().toString(), settingsEditor.accountType);
		settingsEditor.showAuthorities(account);
		// Returning true reports the click as handled.
		return true;
	}
}
