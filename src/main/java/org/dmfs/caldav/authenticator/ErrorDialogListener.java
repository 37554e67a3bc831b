/*
 * Button listener for the error dialogs of the account name activity that takes no action of its
 * own on click.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener
{
    final GetAccountNameActivity activity;


    ErrorDialogListener(GetAccountNameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
