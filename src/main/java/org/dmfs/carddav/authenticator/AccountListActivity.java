package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;

import app.sync.log.Log2;

import org.dmfs.carddav.lib.StringResourceIds;

/**
 * This activity lists all accounts and lets the user decide, which account to inspect.
 */
public class AccountListActivity extends PreferenceActivity implements OnAccountsUpdateListener
{
	private final static String TAG = "org.dmfs.authenticator.AccountListActivity";

	/**
	 * Holds every account passed to the last update, including other types, sorted by
	 * accountComparator.
	 */
	private Account[] accounts;

	private PreferenceScreen screen;
	private AccountManager accountManager;

	/**
	 * Set in onCreate from the account extra or the ACCOUNT_TYPE extra.
	 */
	String accountType;

	/**
	 * Click listener that is used for account preferences. The account name is stored in the preference's title.
	 */
	private Preference.OnPreferenceClickListener accountClickListener = new AccountPreferenceClickListener(this);

	/**
	 * Compares accounts by names.
	 */
	private final Comparator<Account> accountComparator = new AccountNameComparator(this);


	/**
	 * Shows the activity for a certain account.
	 * 
	 * @param account
	 *            The account to show the activity for.
	 */
	final void launchAccountAction(Account account)
	{
		// Requires launch extras containing the ACTION key. getExtras returns a copy, so the
		// removals below leave the activity's own intent untouched.
		Bundle args = AccountListActivity.this.getIntent().getExtras();

		// prepare intent
		Intent intent = new Intent(args.getString("org.dmfs.authenticator.AccountListActivity.ACTION"));
		intent.setPackage(AccountListActivity.this.getPackageName());

		// remove our stuff from the bundle
		args.remove("org.dmfs.authenticator.AccountListActivity.ACTION");
		args.remove("org.dmfs.authenticator.AccountListActivity.TITLE");
		args.remove("org.dmfs.authenticator.AccountListActivity.ACCOUNT_TYPE");

		// add the rest as extras
		intent.putExtras(args);
		intent.putExtra("account", account);
		try
		{
			AccountListActivity.this.startActivity(intent);
		}
		catch (Exception e)
		{
			Log2.error(TAG, "could not launch activity " + intent.getAction());
			Toast.makeText(AccountListActivity.this, StringResourceIds.could_not_launch_activity, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Observes our accounts and updates the list accordingly.
	 */
	@Override
	public void onAccountsUpdated(Account[] accounts)
	{
		// Rebuilt from scratch on every update. The array is sorted in place and then filtered by
		// accountType.
		screen.removeAll();
		this.accounts = accounts;
		Arrays.sort(accounts, accountComparator);
		for (Account account : accounts)
		{
			if (TextUtils.equals(accountType, account.type))
			{
				Preference preference = new Preference(AccountListActivity.this);
				preference.setTitle(account.name);
				preference.setOnPreferenceClickListener(accountClickListener);
				screen.addPreference(preference);
			}
		}
	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{

		Intent intent = getIntent();

		String title = intent.getStringExtra("org.dmfs.authenticator.AccountListActivity.TITLE");
		if (title != null)
		{
			setTitle(title);
		}

		Account account = (Account) intent.getParcelableExtra("account");
		// get the account type
		accountType = account != null ? account.type : intent.getStringExtra("org.dmfs.authenticator.AccountListActivity.ACCOUNT_TYPE");

		accountManager = AccountManager.get(this);
		accounts = accountManager.getAccountsByType(accountType);

		// Go straight to account if we have just one account
		if (accounts == null || accounts.length == 0)
		{
			super.onCreate(savedInstanceState);
			finish();
		}
		else if (accounts.length == 1)
		{
			super.onCreate(savedInstanceState);
			launchAccountAction(accounts[0]);
			finish();
		}
		else
		{
			// The app theme must be set before super.onCreate, and only this branch shows a
			// screen.
			setTheme(getApplicationInfo().theme);
			super.onCreate(savedInstanceState);

			screen = getPreferenceManager().createPreferenceScreen(this);
			setPreferenceScreen(screen);

			// observe accounts
			accountManager.addOnAccountsUpdatedListener(this, null, true);
		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		accountManager.removeOnAccountsUpdatedListener(this);
	}
}
