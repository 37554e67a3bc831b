/*
 * Posted by DiscoveryThread when discovery fails with an unclassified exception; when run, it
 * shows the activity's login error.
 */
package org.dmfs.caldav.authenticator;

class GenericErrorRunnable implements Runnable
{
    final DiscoveryThread owner;


    GenericErrorRunnable(DiscoveryThread owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        owner.activity.showLoginError();
    }
}
