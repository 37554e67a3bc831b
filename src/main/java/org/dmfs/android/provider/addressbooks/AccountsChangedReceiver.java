/*
 * On the accounts-changed broadcast, deletes every address-book row whose account_name and
 * account_type no longer match an existing account. It then removes each account of the
 * address-book account type whose name appears in no kept row's _account_name. The first pass
 * builds keptAccounts from the surviving rows, so the second pass must run after it.
 */
package org.dmfs.android.provider.addressbooks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dmfs.carddav.lib.StringResourceIds;


public class AccountsChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction()))
        {
            // remove the address books of primary accounts that no longer exist, which removes their accounts
            AccountManager accountManager = AccountManager.get(context);
            List<Account> accounts = Arrays.asList(accountManager.getAccounts());
            Set<String> keptAccounts = new HashSet<String>();
            ContentResolver resolver = context.getContentResolver();
            Uri addressbooks = AddressbookUris.AddressbooksUri.getAddressbooksUri(AddressbookProvider.getProviderAuthority(context));
            // The projection order fixes the indexes read below: 0 is _id, 1 and 2 form the owning
            // Account, and 3 is the name of the address-book account.
            Cursor cursor = resolver.query(addressbooks, new String[] { "_id", "account_name", "account_type", "_account_name" }, null, null, null);
            try
            {
                while (cursor.moveToNext())
                {
                    // Account equality compares both name and type, so an account with the same
                    // name but another type does not keep the row.
                    if (accounts.contains(new Account(cursor.getString(1), cursor.getString(2))))
                    {
                        keptAccounts.add(cursor.getString(3));
                    }
                    else
                    {
                        resolver.delete(Uri.withAppendedPath(addressbooks, cursor.getString(0)), null, null);
                    }
                }
            }
            finally
            {
                cursor.close();
            }

            // remove the address book accounts no address book holds any more, like those of a primary account removed while the provider
            // was not running
            for (Account account : accountManager.getAccountsByType(context.getString(StringResourceIds.addressbook_account_type)))
            {
                if (!keptAccounts.contains(account.name))
                {
                    // With a null callback and handler, the outcome of the removal is not observed
                    // here.
                    accountManager.removeAccount(account, null, null);
                }
            }
        }
    }
}
