package h.a.a.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncAdapterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to get authorities that can and should be synced.
 */
public class SyncAuthorityLister
{

    /**
     * Return the authorities of all sync adapters that are syncable for the specified account.
     * 
     * @param androidAccount
     *            The {@link Account} to list providers for.
     * @param autoSyncOnly
     *            If <code>true</code> only providers with {@link ContentResolver#getSyncAutomatically(Account, String)} returning <code>true</code> are
     *            returned.
     * @return a list with the authority names
     */
    public static List<String> listSyncAuthorities(Account androidAccount, boolean autoSyncOnly)
    {
        // ArrayList keeps authorities in the order getSyncAdapterTypes reports them.
        List<String> result = new ArrayList<String>();
        SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType syncAdapter : syncAdapters)
        {
            String authority = syncAdapter.authority;
            // Several adapter types can share an authority, so contains keeps each authority once.
            // Only a positive syncable state counts; zero and negative values are skipped.
            if (ContentResolver.getIsSyncable(androidAccount, authority) > 0 && !result.contains(authority)
                && (!autoSyncOnly || ContentResolver.getSyncAutomatically(androidAccount, authority)))
            {
                result.add(authority);
            }
        }
        return result;
    }
}
