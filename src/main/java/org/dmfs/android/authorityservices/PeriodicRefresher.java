/*
 * Refreshes the adapter while the fragment is resumed, then reschedules itself for the next whole
 * minute on every run.
 */
package org.dmfs.android.authorityservices;

import android.text.format.DateUtils;

class PeriodicRefresher implements Runnable
{
    final AccountAuthoritiesFragment fragment;


    PeriodicRefresher(AccountAuthoritiesFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void run()
    {
        if (fragment.isResumed())
        {
            fragment.adapter.notifyObservers();
        }
        // If currentTimeMillis % 60000 is 45300, the delay is 14700 ms.
        fragment.listView.postDelayed(fragment.refreshTask, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);
    }
}
