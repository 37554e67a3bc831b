/*
 * Calls showLoginError on the activity of its owning CalendarDiscoveryThread3 when run.
 */
package org.dmfs.caldav.authenticator;

class UnauthorizedRunnable implements Runnable
{
    final CalendarDiscoveryThread3 owner;


    UnauthorizedRunnable(CalendarDiscoveryThread3 owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showLoginError();
    }
}
