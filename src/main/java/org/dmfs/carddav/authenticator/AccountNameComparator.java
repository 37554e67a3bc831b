/*
 * Orders accounts by name, ignoring case, so "bob" sorts before "Carol"; if either account is null
 * they compare as equal.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;

import java.util.Comparator;

class AccountNameComparator implements Comparator<Account>
{
	final AccountListActivity activity;


	AccountNameComparator(AccountListActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public int compare(Account arg0, Account arg1)
	{
		if (arg0 == null || arg1 == null)
		{
			return 0;
		}
		return arg0.name.compareToIgnoreCase(arg1.name);
	}
}
