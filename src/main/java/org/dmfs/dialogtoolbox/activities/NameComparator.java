/*
 * Orders entries by display name, ignoring case; the activity uses it to sort its adapter once in
 * onCreate.
 */
package org.dmfs.dialogtoolbox.activities;

import java.util.Comparator;

class NameComparator implements Comparator<MultiselectActivity.ListEntry>
{
    final MultiselectActivity activity;


    NameComparator(MultiselectActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public int compare(MultiselectActivity.ListEntry el1, MultiselectActivity.ListEntry el2)
    {
        return el1.getName().compareToIgnoreCase(el2.getName());
    }

}
