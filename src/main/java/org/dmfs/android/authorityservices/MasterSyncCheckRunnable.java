package org.dmfs.android.authorityservices;

import android.content.ContentResolver;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.dmfs.carddav.lib.StringResourceIds;

/**
 * Offers to enable global auto sync when it is off. Does nothing when auto sync is already on.
 */
class MasterSyncCheckRunnable implements Runnable
{
    final View rootView;
    final AccountAuthoritiesFragment host;


    MasterSyncCheckRunnable(AccountAuthoritiesFragment host, View rootView)
    {
        this.host = host;
        this.rootView = rootView;
    }

    @Override
    public void run()
    {
        // if auto sync is off
        if (!ContentResolver.getMasterSyncAutomatically())

        {
            // show a snackbar that offers to enable auto sync
            Snackbar snackbar = Snackbar.make(rootView, StringResourceIds.snackbar_message_auto_sync_disabled, 10000);
            // set custom action
            snackbar.setAction(StringResourceIds.snackbar_option_auto_sync_enable, new SyncEnableClickListener(this));
            // set color
            snackbar.setActionTextColor(0xff4caf50);

            // set background color of text panel to translucent black
            snackbar.getView().setBackgroundColor(0xd0000000);
            snackbar.show();
        }
    }
}
