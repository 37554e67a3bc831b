/*
 * Holds a CalendarDiscoveryThread; its run method makes the owner's activity display the CalDAV
 * error.
 */
package org.dmfs.caldav.authenticator;

class ShowErrorRunnable2 implements Runnable
{
    final CalendarDiscoveryThread owner;


    ShowErrorRunnable2(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showCaldavError();
    }
}
