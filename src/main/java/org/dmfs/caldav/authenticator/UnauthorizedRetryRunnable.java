/*
 * Shows the login error on the activity that belongs to the owning CalendarDiscoveryThread3 when
 * run.
 */
package org.dmfs.caldav.authenticator;

class UnauthorizedRetryRunnable implements Runnable
{
    final CalendarDiscoveryThread3 owner;


    UnauthorizedRetryRunnable(CalendarDiscoveryThread3 owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showLoginError();
    }
}
