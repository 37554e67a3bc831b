/*
 * Builds the list's context menu from the activity's flags: a rename item when allowModify is set
 * and a color item when editColor is set, using the ids that onContextItemSelected switches on.
 */
package org.dmfs.dialogtoolbox.activities;

import android.view.ContextMenu;
import android.view.View;

import org.dmfs.carddav.lib.StringResourceIds;

class ContextMenuListener implements View.OnCreateContextMenuListener
{
    final MultiselectActivity activity;


    ContextMenuListener(MultiselectActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        // The flags are read each time the menu is built, so they must be set before the first
        // long press.
        if (activity.allowModify)
        {
            menu.add(0, MultiselectActivity.EDIT_CM_ITEM, 0, activity.getString( StringResourceIds.multiselect_activity_edit_name));
        }
        if (activity.editColor)
        {
            menu.add(0, MultiselectActivity.EDIT_COLOR_CM_ITEM, 0, activity.getString(StringResourceIds.multiselect_activity_edit_color));
        }
    }
}
