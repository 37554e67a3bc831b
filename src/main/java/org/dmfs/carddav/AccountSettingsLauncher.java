/*
 * Opens an account's settings screen when the settings widget of its entry is clicked. The account
 * is rebuilt from the preference title and the editor's account type and sent as the "account"
 * extra.
 */
package org.dmfs.carddav;

import android.accounts.Account;
import android.content.Intent;
import android.widget.Toast;

import app.sync.log.Log2;

import org.dmfs.android.preferences.SettingsPreference;
import org.dmfs.carddav.lib.StringResourceIds;

class AccountSettingsLauncher implements SettingsPreference.SettingsClickListener
{
	private final GlobalSettingsEditor settingsEditor;


	AccountSettingsLauncher(GlobalSettingsEditor settingsEditor)
	{
		this.settingsEditor = settingsEditor;
	}


	@Override
	public void onPreferenceClicked(SettingsPreference preference)
	{
		Account account = new Account(preference.getTitle().toString(), settingsEditor.accountType);

		Intent settingsIntent = new Intent("org.dmfs.android.ACCOUNT_SETTINGS");
		// Limiting the intent to this app's package means only an activity of this app can answer
		// the action.
		settingsIntent.setPackage(settingsEditor.getPackageName());
		settingsIntent.putExtra("account", account);
		try
		{
			settingsEditor.startActivity(settingsIntent);
		}
		catch (Exception e)
		{
			// When no activity takes the intent, the failure is logged and a toast shown, so the
			// exception does not escape the click.
			Log2.error("org.dmfs.carddav.GlobalSettingsEditor", "could not launch activity " + settingsIntent);
			Toast.makeText(settingsEditor, StringResourceIds.could_not_launch_activity, Toast.LENGTH_LONG).show();
		}
	}

}
