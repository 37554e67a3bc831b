/*
 * Dialog button handler that does nothing when clicked, leaving the edited entry and the
 * activity's state untouched.
 */
package org.dmfs.dialogtoolbox.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
    final MultiselectActivity activity;


    CancelListener(MultiselectActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
