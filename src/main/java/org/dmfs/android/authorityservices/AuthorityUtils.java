/*
 * Helpers that look up the sync and content-provider data Android keeps for an account. One turns
 * a provider authority into its display label. The other lists the sync authorities that an
 * account can use, with optional filters for automatic sync and for user-visible adapters.
 */
package org.dmfs.android.authorityservices;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class AuthorityUtils
{

    /**
     * Resolves the provider registered for the authority and loads its label. An empty label is
     * returned as null, so a provider whose label is "" gives null rather than an empty string.
     * Any other CharSequence is flattened with toString() before the String cast.
     */
    public static String getProviderLabel(Context context, String authority)
    {
        PackageManager pm = context.getPackageManager();
        ProviderInfo provider = pm.resolveContentProvider(authority, 0);
        CharSequence label = (CharSequence) provider.loadLabel(pm);
        if (label == null || label.length() == 0)
        {
            label = null;
        }
        else
        {
            label = label.toString();
        }
        return (String) label;
    }


    /**
     * Walks every registered sync adapter type and keeps those that match the account type and are
     * syncable for this account, each authority at most once. The user-visible and automatic-sync
     * filters apply only when their flag is true. Order follows getSyncAdapterTypes().
     */
    public static List<String> getSyncAuthorities(Account account, boolean autoSyncOnly, boolean userVisibleOnly)
    {
        List<String> result = new ArrayList<String>();
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType type : types)
        {
            String authority = type.authority;
            // getIsSyncable returns 0 for not syncable and a negative value for unknown, so only
            // positive values pass. The contains check removes duplicates when several adapter
            // types share one authority. The automatic-sync lookup runs last, so it is queried
            // only for candidates that passed every other test.
            if (!account.type.equals(type.accountType)
                    || (userVisibleOnly && !type.isUserVisible())
                    || ContentResolver.getIsSyncable(account, authority) <= 0
                    || result.contains(authority)
                    || (autoSyncOnly && !ContentResolver.getSyncAutomatically(account, authority)))
            {
                continue;
            }
            else
            {
                result.add(authority);
            }
        }
        return result;
    }

}
