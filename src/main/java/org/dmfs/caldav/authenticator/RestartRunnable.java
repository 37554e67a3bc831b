/*
 * Runnable tied to a CalendarDiscoveryThread whose run only calls showNetworkError on the owner's
 * activity.
 */
package org.dmfs.caldav.authenticator;

class RestartRunnable implements Runnable
{
    final CalendarDiscoveryThread owner;


    RestartRunnable(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showNetworkError();
    }
}
