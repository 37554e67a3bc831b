package org.dmfs.android.provider.addressbooks;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;

/**
 * A factory class to build the {@link ContentValues} of an {@link AddressBookAccount} from an {@link Account}.
 *
 */
public interface ContentValuesFactory
{

	/**
	 * Build the {@link ContentValues} for an {@link AddressBookAccount}.
	 *
	 * @param context
	 *            The {@link Context}.
	 * @param account
	 *            The {@link Account}.
	 *
	 * @return the {@link ContentValues} or <code>null</code>.
	 */
	ContentValues buildValues(Context context, Account account);
}
