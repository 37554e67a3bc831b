/*
 * Shows the network error on the discovery thread's activity; it is posted when a
 * DavResponseException is caught.
 */
package org.dmfs.caldav.authenticator;

class HttpErrorRunnable implements Runnable
{
    final CalendarDiscoveryThread2 owner;


    HttpErrorRunnable(CalendarDiscoveryThread2 owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showNetworkError();
    }
}
