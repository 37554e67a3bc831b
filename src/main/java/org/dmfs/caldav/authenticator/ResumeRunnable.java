/*
 * Wraps a CalendarDiscoveryThread; running it shows the network error through the owner thread's
 * activity.
 */
package org.dmfs.caldav.authenticator;

class ResumeRunnable implements Runnable
{
    final CalendarDiscoveryThread owner;


    ResumeRunnable(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showNetworkError();
    }
}
