/*
 * Schedules and cancels periodic syncs for one account, either across every authority
 * SyncAuthorities reports as syncable or for authorities the caller names. Periods arrive in
 * milliseconds and are converted to whole seconds for the platform. On API 19 and above a
 * SyncRequest with a flex window is built; below that, addPeriodicSync is used instead.
 */
package app.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.SyncRequest;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

public class SyncScheduler
{
    @TargetApi(19)
    public static void schedulePeriodicSync(Account account, long periodMillis, Bundle extras)
    {
        for (String authority : SyncAuthorities.listSyncAuthorities(account, false, false))
        {

            if (Build.VERSION.SDK_INT >= 19)
            {
                // For example, a periodMillis of 3600000 gives a period of 3600 s and a flex of
                // 720 s, one fifth of the period. Integer division truncates, so any period under
                // 1000 ms becomes 0 s.
                ContentResolver.requestSync(new SyncRequest.Builder()
                        .setSyncAdapter(account, authority)
                        .setExtras(extras)
                        .syncPeriodic(periodMillis / 1000, periodMillis / 5 / 1000)
                        .build()
                );
            }
            else
            {
                // Before API 19 there is no flex window, so only the period in seconds is passed.
                ContentResolver.addPeriodicSync(account, authority, extras, periodMillis / 1000);
            }
        }
    }

    @TargetApi(19)
    public static void schedulePeriodicSyncFor(Account account, long periodMillis, Bundle extras, String... authorities)
    {
        // Named authorities missing from this list are skipped silently, and a name given twice is
        // requested twice.
        List<String> installed = SyncAuthorities.listSyncAuthorities(account, false, false);

        for (String authority : authorities)
        {
            if (!installed.contains(authority))
            {
                continue;
            }

            if (Build.VERSION.SDK_INT >= 19)
            {
                ContentResolver.requestSync(new SyncRequest.Builder()
                        .setSyncAdapter(account, authority)
                        .setExtras(extras)
                        .syncPeriodic(periodMillis / 1000, periodMillis / 5 / 1000)
                        .build()
                );
            }
            else
            {
                ContentResolver.addPeriodicSync(account, authority, extras, periodMillis / 1000);
            }
        }
    }

    /**
     * removePeriodicSync removes only a sync whose extras match, so pass the same extras used when
     * scheduling.
     */
    public static void cancelPeriodicSync(Account account, Bundle extras)
    {
        for (String authority : SyncAuthorities.listSyncAuthorities(account, false, false))
        {
            ContentResolver.removePeriodicSync(account, authority, extras);
        }
    }

    /**
     * Unlike schedulePeriodicSyncFor, names are not checked against the syncable list; each one
     * goes straight to removePeriodicSync.
     */
    public static void cancelPeriodicSyncFor(Account account, Bundle extras, String... authorities)
    {
        for (String authority : authorities)
        {
            ContentResolver.removePeriodicSync(account, authority, extras);
        }
    }
}
