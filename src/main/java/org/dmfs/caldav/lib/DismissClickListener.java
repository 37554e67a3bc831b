/*
 * Closes the dialog on any button press, whatever index arrives in which, and holds the listener
 * passed to its constructor.
 */
package org.dmfs.caldav.lib;

import android.content.DialogInterface;

/**
 * A click listener that dismisses the dialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener
{
    final AccountPreferenceChangeListener owner;


    DismissClickListener(AccountPreferenceChangeListener owner)
    {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
