/*
 * Reacts to any broadcast it gets by starting PushService with the VERIFY_ACCOUNTS action, which
 * drops stored subscriptions of accounts that no longer exist.
 */
package org.dmfs.android.davpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AccountsChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
        context.startService(new Intent("org.dmfs.push.VERIFY_ACCOUNTS")
                .setComponent(new ComponentName(context, PushService.class)));
    }
}
