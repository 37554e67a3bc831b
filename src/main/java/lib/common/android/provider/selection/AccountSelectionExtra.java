/*
 * Selection matching the rows whose account_name and account_type equal those of one account. Both
 * methods forward to a combined selection built once in the constructor.
 */
package lib.common.android.provider.selection;

import android.accounts.Account;

import h.a.a.g.c.EqualsSelection;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

/**
 * Selects the rows of an account.
 */
public final class AccountSelectionExtra<T> implements Selection<T>
{
	private final Selection<T> mDelegate;


	public AccountSelectionExtra(Account account)
	{
		// The account's name and type are read once here, when the selection is constructed.
		mDelegate = new h.a.a.g.c.AllOfSelection<T>(new EqualsSelection<T>("account_name", account.name), new EqualsSelection<T>("account_type", account.type));
	}


	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		return mDelegate.whereClause(filter);
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		return mDelegate.arguments(filter);
	}
}
