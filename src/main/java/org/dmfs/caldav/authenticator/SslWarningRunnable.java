/*
 * Calls showSslWarning on the owning CalendarDiscoveryThread3's activity when run.
 */
package org.dmfs.caldav.authenticator;

class SslWarningRunnable implements Runnable
{
    final CalendarDiscoveryThread3 owner;


    SslWarningRunnable(CalendarDiscoveryThread3 owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showSslWarning();
    }
}
