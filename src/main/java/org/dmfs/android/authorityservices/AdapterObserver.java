/*
 * Relays change events from each section adapter of a CompositeListAdapter to the composite's own
 * observers, rebuilding the composite's item ids first.
 */
package org.dmfs.android.authorityservices;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver
{
    final CompositeListAdapter owner;


    AdapterObserver(CompositeListAdapter owner)
    {
        this.owner = owner;
    }


    @Override
    public void onChanged()
    {
        // The rebuild has to run before forwarding, so that observers reading positions and ids
        // get the new layout.
        owner.rebuildItemIds();
        for (Object obs : owner.observers)
        {
            ((DataSetObserver) obs).onChanged();
        }
    }


    @Override
    public void onInvalidated()
    {
        owner.rebuildItemIds();
        for (Object obs : owner.observers)
        {
            ((DataSetObserver) obs).onInvalidated();
        }
    }
}
