package org.dmfs.android.provider.addressbooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class AccountsChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Calling equals on the literal gives false for an intent with no action, rather than
        // throwing.
        if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction()))
        {
        }
    }
}
