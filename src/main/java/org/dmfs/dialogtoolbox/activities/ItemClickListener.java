/*
 * Handles a tap on a row. Without a next button the tap finishes the activity with that row;
 * otherwise it only records the row for onNextClick.
 */
package org.dmfs.dialogtoolbox.activities;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener
{
    final MultiselectActivity activity;


    ItemClickListener(MultiselectActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!activity.hasNextButton)
        {
            activity.returnResult(position);
        }
        else
        {
            // The stored value is an adapter position, which returnResult later maps to the
            // original index.
            activity.selectedIndex = position;
        }
    }
}
