package org.dmfs.android.davpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver sets {@link PushService} as the component of incoming GCM messages and starts it with them.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
        // Redirects the incoming message intent to PushService. RESULT_OK reports the broadcast as
        // handled to an ordered broadcast sender.
        data.setComponent(new ComponentName(context, PushService.class));
        context.startService(data);
        setResultCode(Activity.RESULT_OK);
    }
}
