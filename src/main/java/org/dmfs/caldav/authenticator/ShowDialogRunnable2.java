/*
 * Runnable bound to a CalendarDiscoveryThread; when run, it has the owner's activity show its
 * CalDAV error.
 */
package org.dmfs.caldav.authenticator;

class ShowDialogRunnable2 implements Runnable
{
    final CalendarDiscoveryThread owner;


    ShowDialogRunnable2(CalendarDiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showCaldavError();
    }
}
