/*
 * Holds a CalendarDiscoveryThread; its run method makes the owner's activity display the network
 * error message.
 */
package org.dmfs.caldav.authenticator;

class ResetRunnable implements Runnable
{
    final CalendarDiscoveryThread owner;


    ResetRunnable(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showNetworkError();
    }
}
