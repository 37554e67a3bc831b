/*
 * Runnable tied to a CalendarDiscoveryThread whose run only calls showCaldavError on the owner
 * thread's activity.
 */
package org.dmfs.caldav.authenticator;

class ShowProgressRunnable2 implements Runnable
{
    final CalendarDiscoveryThread owner;


    ShowProgressRunnable2(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showCaldavError();
    }
}
