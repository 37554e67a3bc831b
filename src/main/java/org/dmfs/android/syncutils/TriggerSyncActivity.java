/*
 * Handles the sync action in its launching intent, then finishes at once. An account extra limits
 * the request to that account. Otherwise every account whose type has an authenticator from this
 * package is synced. Both paths mark the request as manual and call requestSync once per authority
 * the lister returns.
 */
package org.dmfs.android.syncutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import h.a.a.sync.SyncAuthorityLister;

import org.dmfs.carddav.lib.StringResourceIds;

/**
 * Handles sync intents by requesting a sync of a single account or of all accounts of this app.
 */
@SuppressWarnings("deprecation")
public class TriggerSyncActivity extends PreferenceActivity
{

	/**
	 * Requests a sync of every authority that listSyncAuthorities returns for the account. With
	 * showToast, the toast appears once per authority, so an account with two authorities shows it
	 * twice.
	 */
	private void syncAccount(Account account, Bundle extras, boolean showToast)
	{
		for (String authority : SyncAuthorityLister.listSyncAuthorities(account, false))
		{
			ContentResolver.requestSync(account, authority, extras);

			if (showToast)
			{
				Toast.makeText(this, getString(StringResourceIds.toast_syncing_account_x, account.name), Toast.LENGTH_SHORT).show();
			}
		}
	}


	private void syncAllAccounts(Bundle extras)
	{
		AccountManager accountManager = AccountManager.get(this);

		// collect account types for this app
		String packageName = getPackageName();
		// Matching by authenticator package means only account types this app authenticates are
		// collected; all-accounts syncs never show toasts.
		Set<String> accountTypes = new HashSet<String>(8);
		for (AuthenticatorDescription desc : accountManager.getAuthenticatorTypes())
		{
			if (packageName.equals(desc.packageName))
			{
				accountTypes.add(desc.type);
			}
		}

		// iterate all accounts and determine their types and compare to this app's account types
		for (Account account : accountManager.getAccounts())
		{
			if (accountTypes.contains(account.type))
			{
				syncAccount(account, extras, false);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		if ("android.intent.action.SYNC".equals(data.getAction()))
		{
			Account account = null;
			boolean showToast = false;

			Bundle extras = data.getExtras();
			if (extras == null)
			{
				extras = new Bundle();
			}
			else
			{
				// The app-specific account and toast keys are removed, so only the remaining
				// extras reach requestSync.
				account = extras.getParcelable("account");
				extras.remove("account");
				showToast = extras.getBoolean("org.dmfs.SHOW_TOAST", false);
				extras.remove("org.dmfs.SHOW_TOAST");
			}

			// request a manual sync
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

			if (account != null)
			{
				syncAccount(account, extras, showToast);
			}
			else
			{
				syncAllAccounts(extras);
			}
		}

		// Runs for any action, so a non-sync intent just closes the activity.
		finish();
	}
}
