/*
 * Runnable bound to a CalendarDiscoveryThread; when run, it has the owner's activity show its
 * network error.
 */
package org.dmfs.caldav.authenticator;

class ReloadRunnable implements Runnable
{
    final CalendarDiscoveryThread owner;


    ReloadRunnable(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showNetworkError();
    }
}
