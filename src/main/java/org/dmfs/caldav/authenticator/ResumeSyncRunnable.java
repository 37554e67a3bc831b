/*
 * Shows the login error on the activity of the given discovery thread.
 */
package org.dmfs.caldav.authenticator;

class ResumeSyncRunnable implements Runnable
{
    final DiscoveryThread holder;

    ResumeSyncRunnable(DiscoveryThread holder)
    {
        this.holder = holder;
    }

    @Override
    public void run()
    {
        holder.activity.showLoginError();
    }
}
