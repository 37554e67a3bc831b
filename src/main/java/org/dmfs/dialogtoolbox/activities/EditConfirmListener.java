/*
 * Applies the text typed in the rename dialog to one entry when its button is pressed, then
 * refreshes the list and marks the activity changed for returnResult.
 */
package org.dmfs.dialogtoolbox.activities;

import android.content.DialogInterface;
import android.widget.EditText;

class EditConfirmListener implements DialogInterface.OnClickListener
{
    final MultiselectActivity activity;
    final MultiselectActivity.ListEntry el;
    final EditText text;


    EditConfirmListener(MultiselectActivity activity, MultiselectActivity.ListEntry el, EditText text)
    {
        this.activity = activity;
        this.el = el;
        this.text = text;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // This writes into the shared names list at the entry's original index.
        el.setName(text.getText().toString());
        activity.adapter.notifyDataSetChanged();
        activity.changed = true;
    }
}
