/*
 * Fills each section header with the time that section's authority last synced, taken from that
 * authority's bound service.
 */
package org.dmfs.android.authorityservices;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import org.dmfs.carddav.lib.R;

/**
 * A {@link CompositeListAdapter.SectionHeaderBinder} that binds the section headers to show the last sync time.
 */
class LastSyncedBinder implements CompositeListAdapter.SectionHeaderBinder
{
    final AccountAuthoritiesFragment fragment;


    LastSyncedBinder(AccountAuthoritiesFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void bindHeader(View view, int section)
    {
        View headerText = view.findViewById(android.R.id.text1);
        // The section number is used as a direct index into the fragment's sorted authorities
        // list.
        String authority = fragment.authorities.get(section);
        AccountAuthoritiesFragment.AuthorityConnection listener = fragment.connections.get(authority);

        Context ctx = fragment.getActivity();
        // Nothing is changed if the header has no TextView text1, the authority has no connection,
        // or the fragment has no activity.
        if (headerText instanceof TextView && listener != null && ctx != null)
        {
            long lastSyncTime = listener.manager.getLastSync(fragment.mAccount);
            // A last-sync time of 0 leaves the header text as it is. Otherwise the time is cut
            // down to whole minutes, so 125000 ms becomes 120000 ms.
            if (lastSyncTime != 0)
            {
                // update the header last sync timestamp
                ((TextView) headerText).setText(ctx
                        .getString(R.string.header_last_synced,
                                DateUtils.getRelativeDateTimeString(ctx, lastSyncTime / 60000L * 60000L, DateUtils.MINUTE_IN_MILLIS,
                                        DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_ALL)));
            }
        }
    }
}
