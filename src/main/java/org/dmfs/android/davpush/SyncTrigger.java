/*
 * Callback used to ask for a sync of one account under one authority.
 */
package org.dmfs.android.davpush;

import org.dmfs.android.davpush.config.SubscriptionConfig.AccountState;

public interface SyncTrigger {

    public void triggerSync(AccountState accountState, String authority);
}
