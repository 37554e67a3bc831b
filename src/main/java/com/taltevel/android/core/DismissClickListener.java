/*
 * OK button of the login error dialog in handleError. Pressing it dismisses the dialog and changes
 * no state in the activity.
 */
package com.taltevel.android.core;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener
{
    final PasswordQueryActivity activity;


    DismissClickListener(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
