/*
 * Starts calendar syncs when the screen turns on, for accounts of the app's account type that have
 * automatic calendar sync and the sync_on_display_on setting enabled. onReceive starts at most one
 * background SyncThread at a time, and none within five minutes of the last completed round. The
 * thread waits for a connected network and requests the syncs, then clears the shared syncThread
 * field under the receiver's lock so the next screen-on event can start a new one.
 */
package org.dmfs.caldav.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.CalendarContract;

import app.sync.log.Log2;

public class OnDisplayReceiver extends BroadcastReceiver
{
    /**
     * Updated only after a round that requested syncs; a round that gives up waiting for the
     * network leaves it unchanged, so the next screen-on can retry at once.
     */
    private long lastSyncMillis = 0;
    /**
     * Non-null while a sync thread is pending or running; it is checked and cleared under the
     * receiver's monitor.
     */
    private Thread syncThread = null;

    /**
     * The context argument is not kept; each SyncThread receives its context from onReceive.
     */
    public OnDisplayReceiver(Context context)
    {
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get Intent Action
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            synchronized (OnDisplayReceiver.this)
            {
                if (syncThread != null)
                {
                    Log2.debug(TAG, "OnDisplayReceiver thread already running");
                    return;
                }
                // The 300000 ms window is measured from when the previous thread finished
                // requesting syncs, not from when it started.
                if (System.currentTimeMillis() - lastSyncMillis < 300000)
                {
                    // last sync less than 5 minutes ago
                    return;
                }
                syncThread = new SyncThread(context);
            }
            // Started outside the lock; the field cannot be cleared in between, because only the
            // thread itself clears it.
            syncThread.start();
        }
    }

    class SyncThread extends Thread
    {
        private final Context context;

        public SyncThread(Context context)
        {
            this.context = context;
        }


        @Override
        public void run()
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info;
            // The network check runs before rounds is incremented, so it happens up to 31 times,
            // one second apart, giving up after about 30 seconds of sleeping.
            int rounds = 0;
            while (true)
            {
                info = cm.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && info.isConnected())
                {
                    // ready
                    break;
                }
                if (++rounds > 30)
                {
                    Log2.info(TAG, "network not ready after 30 seconds - not syncing");
                    synchronized (OnDisplayReceiver.this)
                    {
                        syncThread = null;
                    }
                    return;
                }
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // ignored, just poll again
                }
            }

            // network is ready, wait a short moment before requesting the syncs
            try
            {
                Thread.sleep(333);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType(context.getString(StringResources.account_type));
            Account account;
            Bundle bundle = new Bundle();
            // Marks every request as an automatic sync; all accounts share this one bundle.
            bundle.putBoolean("REQUESTAUTOSYNC", true);
            for (int i = 0, count = accounts.length; i < count; ++i)
            {
                account = accounts[i];
                // Both the system auto-sync flag for the calendar authority and the account's user
                // data have to be true; a missing sync_on_display_on value parses as false.
                if (ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY)
                        && Boolean.parseBoolean(am.getUserData(account, "sync_on_display_on")))
                {
                    Log2.info(TAG, "auto-syncing " + account.name);
                    ContentResolver.requestSync(account, CalendarContract.AUTHORITY, bundle);
                }
            }
            lastSyncMillis = System.currentTimeMillis();

            // Cleared under the same lock that onReceive checks, so a screen-on event arriving now
            // either still sees this thread or can start a new one.
            synchronized (OnDisplayReceiver.this)
            {
                syncThread = null;
            }
        }
    }

    private static final String TAG = "org.dmfs.caldav.lib.OnDisplayReceiver";
}
