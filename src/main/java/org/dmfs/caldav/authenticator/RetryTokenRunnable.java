/*
 * Delayed task that restarts the login with the activity's URL unless the activity is destroyed.
 */
package org.dmfs.caldav.authenticator;

class RetryTokenRunnable implements Runnable
{
    final AuthTokenFetcher fetcher;


    RetryTokenRunnable(AuthTokenFetcher fetcher)
    {
        this.fetcher = fetcher;
    }

    @Override
    public void run()
    {
        if (!fetcher.activity.isDestroyed())
        {
            fetcher.activity.startLogin(fetcher.activity.url);
        }
    }
}
