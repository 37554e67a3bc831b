/*
 * Runnable bound to a CalendarDiscoveryThread; when run, it calls the owner activity's
 * selectCalendars so the user can pick calendars.
 */
package org.dmfs.caldav.authenticator;

class HideProgressRunnable2 implements Runnable
{
    final CalendarDiscoveryThread owner;


    HideProgressRunnable2(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.selectCalendars();
    }
}
