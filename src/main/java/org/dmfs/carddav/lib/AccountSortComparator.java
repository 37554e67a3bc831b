package org.dmfs.carddav.lib;

import java.util.Comparator;


/**
 * Orders the providers of the account chooser by priority, highest first.
 */
final class AccountSortComparator implements Comparator<AccountChooserActivity.ProviderInfo2>
{

	@Override
	public int compare(AccountChooserActivity.ProviderInfo2 lhs, AccountChooserActivity.ProviderInfo2 rhs)
	{
		return rhs.priority - lhs.priority;
	}
}
