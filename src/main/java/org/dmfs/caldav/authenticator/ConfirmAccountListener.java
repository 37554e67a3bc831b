/*
 * Confirms the read/write warning dialog and returns the entered account name to the caller,
 * ending the name activity.
 */
package org.dmfs.caldav.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ConfirmAccountListener implements DialogInterface.OnClickListener
{
    final GetAccountNameActivity activity;


    ConfirmAccountListener(GetAccountNameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        // The name was already checked by onOkClick before this dialog appears, so no check is
        // repeated here.
        String name = activity.accountNameField.getText().toString();

        Intent returnData = new Intent();
        // Uses the same extras and result as the success path of onOkClick, so callers see one
        // result format either way.
        returnData.putExtra("aname", name);
        returnData.putExtra("rw", activity.readOnlyBox.isChecked());
        activity.setResult(Activity.RESULT_OK, returnData);
        activity.finish();
    }
}
