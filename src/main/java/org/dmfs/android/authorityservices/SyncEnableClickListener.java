/*
 * Turns on the system-wide automatic sync setting when clicked. It then confirms with a short
 * snackbar on the root view that the master sync check runnable holds.
 */
package org.dmfs.android.authorityservices;

import android.content.ContentResolver;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.dmfs.carddav.lib.StringResourceIds;

class SyncEnableClickListener implements View.OnClickListener
{
    final MasterSyncCheckRunnable checkRunnable;


    SyncEnableClickListener(MasterSyncCheckRunnable checkRunnable)
    {
        this.checkRunnable = checkRunnable;
    }

    @Override
    public void onClick(View v)
    {
        ContentResolver.setMasterSyncAutomatically(true);
        Snackbar.make(checkRunnable.rootView, StringResourceIds.snackbar_message_auto_sync_enabled, Snackbar.LENGTH_SHORT).show();
    }

}
