/*
 * Posted by DiscoveryThread for SSL failures without a certificate path to offer; when run, it
 * shows the activity's login error.
 */
package org.dmfs.caldav.authenticator;

class SslErrorRetryRunnable implements Runnable
{
    final DiscoveryThread owner;


    SslErrorRetryRunnable(DiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showLoginError();
    }
}
