/*
 * Turns a tapped account preference into an Account, with the preference title as the name and the
 * activity's account type, and hands it to the activity's account action.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.preference.Preference;

class AccountPreferenceClickListener implements Preference.OnPreferenceClickListener
{
	final AccountListActivity activity;


	AccountPreferenceClickListener(AccountListActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Account account = new Account(preference.getTitle().toString(), activity.accountType);
		activity.launchAccountAction(account);
		return true;
	}
}
