/*
 * Runnable bound to a CalendarDiscoveryThread; when run, it calls the owner activity's
 * onUnauthorized handler.
 */
package org.dmfs.caldav.authenticator;

class ShowVersionRunnable implements Runnable
{
    final CalendarDiscoveryThread owner;


    ShowVersionRunnable(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.onUnauthorized();
    }
}
