package org.dmfs.android.authorityservices;

import android.widget.ListAdapter;

/**
 * 
 * Simple interface to a {@link ListAdapter} that can be committed.
 * 
 */
public interface CommittableListAdapter extends ListAdapter
{
    /**
     * Commit all modified data.
     */
    public void commit();


    /**
     * Return if the item at this position is selectable or not.
     * 
     * @param pos
     * @return
     */
    public boolean isPositionSelectable(int pos);


    /**
     * Called when the row at the given position of this section was clicked. Toggles the row through
     * {@link #isPositionSelectable(int)}.
     */
    public default void onItemClick(int pos)
    {
        isPositionSelectable(pos);
    }
}
