package org.dmfs.carddav;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.dmfs.android.authorityservices.AuthoritiesViewActivity;
import org.dmfs.android.preferences.SettingsPreference;
import org.dmfs.carddav.lib.DrawableResources;
import org.dmfs.carddav.lib.LayoutResources;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.XmlIds;

/**
 * Global Settings activity. This activity lists all accounts and displays global settings.
 */
public class GlobalSettingsEditor extends PreferenceActivity implements OnAccountsUpdateListener
{
	private final static String TAG = "org.dmfs.carddav.GlobalSettingsEditor";

	/**
	 * Preference listener that updates the preference's summary whenever the
	 * preference changes.
	 */
	private final static Preference.OnPreferenceChangeListener dateFormatListener = new DateFormatChangeListener();

	/**
	 * Compares accounts by names.
	 */
	private final static Comparator<Account> accountComparator = new AccountNameComparator();

	/**
	 * Whether the device has {@code android.settings.ACCOUNT_SYNC_SETTINGS} activity or not.
	 */
	private boolean accountSyncSettingsAvailable = false;

	/**
	 * Accounts of accountType from the last listing. While this is empty, the next non-empty
	 * update recreates the activity instead of refreshing the list.
	 */
	private Account[] accounts;

	/**
	 * Read from a string resource in onCreate. The click listeners combine it with a preference
	 * title to rebuild the Account.
	 */
	String accountType;

	private ListPreference dateFormatPreference;

	private PreferenceCategory accountCategory;

	/**
	 * Click listener that is used for account preferences. The account name is stored in the preference's title.
	 */
	private Preference.OnPreferenceClickListener accountClickListener = new AccountClickListener(this);

	/**
	 * Click listener that is used for listed accounts preferences. The account name is stored in the preference's title.
	 */
	private SettingsPreference.SettingsClickListener accountSettingsListener = new AccountSettingsLauncher(this);

	/**
	 * Adds a new account. This method just opens the "Add account" activity by signaling the account type.
	 */
	final void addAccount2()
	{
		// Passing this activity lets AccountManager start the authenticator's add-account screen
		// directly. There is no callback, so a new account only shows up through
		// onAccountsUpdated.
		AccountManager accountManager = AccountManager.get(this);
		accountManager.addAccount(accountType, null, null, null, this, null, null);
	}


	/**
	 * Shows the "choose authority" activity for a certain account.
	 * 
	 * @param account
	 *            The account to show the "choose authority" activity for.
	 */
	void showAuthorities(Account account)
	{
		// AuthoritiesViewActivity receives the account under the "account" extra.
		Intent intent = new Intent(this, AuthoritiesViewActivity.class);
		intent.putExtra("account", account);
		startActivity(intent);
	}


	/**
	 * Update the account listing preferences.
	 */
	private void updateAccountList(Account[] accounts)
	{
		// Decides whether each entry gets its own settings widget and whether the shared
		// account_settings preference is removed.
		boolean hasTouchScreen = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

		// sort accounts by name
		Arrays.sort(accounts, accountComparator);

		PreferenceGroup root = (PreferenceGroup) findPreference("root");
		// This is looked up again on every call. Once the category has been removed for an empty
		// list, a later non-empty list arrives only through a recreate in onAccountsUpdated.
		accountCategory = (PreferenceCategory) findPreference("account_list");

		if (accountCategory != null)
		{
			// remove all entries
			accountCategory.removeAll();
		}

		for (Account account : accounts)
		{
			SettingsPreference preference = new SettingsPreference(GlobalSettingsEditor.this);

			// Title and key both hold the account name. The click listeners rebuild the Account
			// from the title.
			preference.setTitle(account.name);
			preference.setKey(account.name);

			preference.setOnPreferenceClickListener(accountClickListener);
			preference.setListener(accountSettingsListener);

			if (hasTouchScreen)
			{
				preference.setWidgetLayoutResource(LayoutResources.settings_preference_widget);
			}

			// Preference.setIcon exists only from API 11.
			if (Build.VERSION.SDK_INT >= 11)
			{
				preference.setIcon(DrawableResources.ic_24_sync_white);
			}
			accountCategory.addPreference(preference);
		}

		// if there are no accounts, remove some preferences
		if (accounts.length == 0)
		{
			Preference accountSettingsPref = root.findPreference("account_settings");
			if (accountSettingsPref != null)
			{
				root.removePreference(accountSettingsPref);
			}
			Preference accountDeletePref = root.findPreference("account_delete");
			if (accountDeletePref != null)
			{
				root.removePreference(accountDeletePref);
			}
			Preference accountImportPref = root.findPreference("account_import_contacts");
			if (accountImportPref != null)
			{
				root.removePreference(accountImportPref);
			}
			Preference accountListPref = root.findPreference("account_list");
			if (accountListPref != null)
			{
				root.removePreference(accountListPref);
			}

			if (root == null || accountCategory == null)
			{
				return;
			}

			root.removePreference(accountCategory);
		}
		else
		{
			// with a touch screen every account entry has its own settings widget, so the separate settings preference is removed
			if (hasTouchScreen)
			{
				Preference settingsOpenPreference = root.findPreference("account_settings");
				if (settingsOpenPreference != null)
				{
					root.removePreference(settingsOpenPreference);
				}
			}
		}
	}


	/**
	 * True only if some activity resolves the system account sync settings action as a default
	 * activity.
	 */
	private boolean hasAccountSyncSettings()
	{
		Intent intent = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");

		ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return info != null;
	}


	@SuppressLint("NewApi")
	@Override
	public void onAccountsUpdated(Account[] accounts)
	{
		// The listener receives every account on the device, so only those of accountType are
		// kept.
		List<Account> list = new ArrayList<Account>(accounts.length);
		for (Account account : accounts)
		{
			if (TextUtils.equals(accountType, account.type))
			{
				list.add(account);
			}
		}
		Account[] updatedAccounts = list.toArray(new Account[list.size()]);

		// check if accounts have been added while there were none before
		if (updatedAccounts.length > 0 && this.accounts.length == 0)
		{
			// do a full reload because this Activity started without any accounts set up
			if (Build.VERSION.SDK_INT >= 11)
			{
				// recreate needs API 11. Older versions restart with the same intent instead. In
				// both cases onCreate reloads the accounts, so this.accounts is not updated here.
				recreate();
			}
			else
			{
				finish();
				startActivity(getIntent());
			}
		}
		else
		{
			// just update the account list
			this.accounts = updatedAccounts;
			updateAccountList(this.accounts);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(XmlIds.globalsettings);
		// Only the presence of the activity is checked here, once per creation.
		accountSyncSettingsAvailable = hasAccountSyncSettings();
		accountType = getString(StringResourceIds.account_type);

		AccountManager accountManager = AccountManager.get(this);
		accounts = accountManager.getAccountsByType(accountType);

		dateFormatPreference = (ListPreference) findPreference("date_format");
		if (dateFormatPreference != null)
		{
			dateFormatPreference.setOnPreferenceChangeListener(dateFormatListener);

			// disable the date format setting on Samsung devices and on HTC devices with API level above 16
			if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) || "htc".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT > 16)
			{
				dateFormatPreference.setEnabled(false);
				// The value is pinned to yyyy-MM-dd before the preference is hidden, so the stored
				// setting cannot keep another format.
				dateFormatPreference.setValue("yyyy-MM-dd");
				PreferenceGroup globalOptionsCategory = (PreferenceGroup) findPreference("global_options");
				if (globalOptionsCategory != null)
				{
					globalOptionsCategory.removePreference(dateFormatPreference);
				}

			}
			// Shows the chosen entry's display text. Later changes update it through
			// dateFormatListener.
			dateFormatPreference.setSummary(dateFormatPreference.getEntry());
		}

		updateAccountList(accounts);

		Preference createAccountPref = findPreference("create_account");
		if (createAccountPref != null)
		{
			createAccountPref.setOnPreferenceClickListener(new CreateAccountClickListener(this));
		}

		// observe accounts
		accountManager.addOnAccountsUpdatedListener(this, null, false);

		// Only on a fresh start, not after a restore or a recreate, so adding the first account
		// does not prompt again.
		if (savedInstanceState == null)
		{
			AccountManager am = AccountManager.get(this);

			if (am.getAccountsByType(accountType).length == 0)
			{
				addAccount2();
			}
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		AccountManager accountManager = AccountManager.get(this);

		// Removing a listener that is not registered throws, and that is ignored here.
		try
		{
			accountManager.removeOnAccountsUpdatedListener(this);
		}
		catch (Exception e)
		{
			// ignore
		}
	}

}
