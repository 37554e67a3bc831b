/*
 * Shows the SSL warning on the activity that belongs to the owning CalendarDiscoveryThread3 when
 * run.
 */
package org.dmfs.caldav.authenticator;

class SslWarningRetryRunnable implements Runnable
{
    final CalendarDiscoveryThread3 owner;


    SslWarningRetryRunnable(CalendarDiscoveryThread3 owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showSslWarning();
    }
}
