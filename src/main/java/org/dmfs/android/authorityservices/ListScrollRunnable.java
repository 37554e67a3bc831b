/*
 * When run, restores the host list's scroll position from the host's saved first index and offset
 * from the top.
 */
package org.dmfs.android.authorityservices;

class ListScrollRunnable implements Runnable
{

    final AccountAuthoritiesFragment host;


    ListScrollRunnable(AccountAuthoritiesFragment host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        host.listView.setSelectionFromTop(host.mFirstListIndex, host.mPositionFromTop);
    }

}
