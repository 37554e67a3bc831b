/*
 * Opens the rename dialog for the long-pressed row.
 */
package org.dmfs.dialogtoolbox.activities;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final MultiselectActivity activity;


    ItemLongClickListener(MultiselectActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        activity.editItemName(position);
        // Returning false leaves the long press unconsumed, so the list may still go on to its own
        // long-click handling.
        return false;
    }
}
