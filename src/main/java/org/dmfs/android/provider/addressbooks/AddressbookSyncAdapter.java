package org.dmfs.android.provider.addressbooks;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

/**
 * A sync adapter that requests a sync of the address book that belongs to the synced account.
 *
 */
public class AddressbookSyncAdapter extends AbstractThreadedSyncAdapter
{

	/**
	 * The columns we need to find the external account.
	 */
	private final static String[] SYNC_COLUMNS = { "account_name", "account_type", "_account_name", "_account_type" };


	public AddressbookSyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
	}


	/**
	 * Looks for the address book whose own account (_account_name, _account_type) is the synced
	 * account. It then requests a sync of ourAuthority for the account in account_name and
	 * account_type.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		String ourAuthority = AddressbookProvider.getProviderAuthority(getContext());
		if (ourAuthority == null)
		{
			// the provider has not been initialized yet
			return;
		}

		ContentResolver cr = getContext().getContentResolver();

		Account externalAccount = null;
		// find the external account
		try
		{
			Cursor addressbooks = cr.query(AddressbookUris.AddressbooksUri.getAddressbooksUri(ourAuthority), SYNC_COLUMNS, null, null, null);

			if (addressbooks == null)
			{
				// failed to access the provider
				return;
			}

			try
			{
				while (addressbooks.moveToNext())
				{
					// Indexes follow SYNC_COLUMNS; address books without their own account are
					// skipped.
					if (addressbooks.isNull(2) || addressbooks.isNull(3))
					{
						// no external account
						continue;
					}
					Account primaryAccount = new Account(addressbooks.getString(2), addressbooks.getString(3));
					if (!account.equals(primaryAccount))
					{
						continue;
					}
					else
					{
						externalAccount = new Account(addressbooks.getString(0), addressbooks.getString(1));
						break;
					}
				}
			}
			finally
			{
				addressbooks.close();
			}
		}
		catch (Exception e)
		{
		}

		// Also reached when the provider query threw, since any exception during the lookup is
		// dropped.
		if (externalAccount == null)
		{
			// no external account found, it's a local addressbook
			return;
		}

		// check the pending and active statuses on the external authority
		// if none of them is active or pending request a new sync.
		final boolean isActive = ContentResolver.isSyncPending(externalAccount, ourAuthority) || ContentResolver.isSyncActive(externalAccount, ourAuthority);

		if (!isActive)
		{
			ContentResolver.requestSync(externalAccount, ourAuthority, extras);
		}
	}
}
