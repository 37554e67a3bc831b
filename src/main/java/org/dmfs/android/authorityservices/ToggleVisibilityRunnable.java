/*
 * When run, shows the fragment's visible switch only while the sync switch is checked, and hides
 * it with GONE otherwise.
 */
package org.dmfs.android.authorityservices;

import android.view.View;

class ToggleVisibilityRunnable implements Runnable
{
    final DavEntityFragment fragment;


    ToggleVisibilityRunnable(DavEntityFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // The sync state is read when the runnable executes, not when it was posted.
        int vis = fragment.syncSwitch.isChecked() ? View.VISIBLE : View.GONE;
        fragment.visibleSwitch.setVisibility(vis);
    }

}
