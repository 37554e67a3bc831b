/*
 * Runnable that onStatusChanged posts to the list view, so the composite adapter is told to
 * refresh on the UI thread.
 */
package org.dmfs.android.authorityservices;

class AdapterRefresher implements Runnable
{
    final AccountAuthoritiesFragment fragment;


    AdapterRefresher(AccountAuthoritiesFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void run()
    {
        fragment.adapter.notifyObservers();
    }
}
