/*
 * Looks up which sync adapter authorities the Android sync framework reports for an account, and
 * the display label of a content provider. listSyncAuthorities walks the platform's registered
 * adapter types and filters them for one account; SyncScheduler relies on its result to choose
 * which authorities receive periodic syncs.
 */
package app.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class SyncAuthorities
{
    /**
     * Returns null rather than an empty string when no provider resolves for the authority or its
     * label is null or empty, so callers must check for null.
     */
    public static String getProviderLabel(Context context, String authority)
    {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, 0);
        CharSequence label = info == null ? null : info.loadLabel(packageManager);

        if (label != null && label.length() != 0)
        {
            return label.toString();
        }

        return null;
    }

    /**
     * Keeps an authority only when getIsSyncable is above zero, which excludes both 0 and negative
     * results. The contains check drops repeats, since several adapter types can share one
     * authority. Order follows getSyncAdapterTypes.
     */
    public static List<String> listSyncAuthorities(Account account, boolean onlyAutoSync, boolean onlyUserVisible)
    {
        List<String> result = new ArrayList<String>();

        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes())
        {
            String authority = type.authority;

            if ((!onlyUserVisible || type.isUserVisible())
                    && ContentResolver.getIsSyncable(account, authority) > 0
                    && !result.contains(authority)
                    && (!onlyAutoSync || ContentResolver.getSyncAutomatically(account, authority))
                    )
            {
                result.add(authority);
            }
        }

        return result;
    }
}
