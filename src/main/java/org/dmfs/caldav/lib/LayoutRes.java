package org.dmfs.caldav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutRes
{

    public final static int entity_list_item = R.layout.entity_list_item;
    public final static int activity_extended_event_details = R.layout.activity_extended_event_details;
}
