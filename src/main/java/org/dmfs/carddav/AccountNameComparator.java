/*
 * Orders accounts by name, ignoring case; if either side is null the two count as equal.
 */
package org.dmfs.carddav;

import android.accounts.Account;

import java.util.Comparator;

/**
 * Compares accounts by name.
 */
class AccountNameComparator implements Comparator<Account>
{

	@Override
	public int compare(Account o1, Account o2)
	{
		return (o1 != null && o2 != null) ? o1.name.compareToIgnoreCase(o2.name) : 0;
	}

}
