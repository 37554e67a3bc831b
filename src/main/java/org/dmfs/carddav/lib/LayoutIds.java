package org.dmfs.carddav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutIds
{

    public final static int edit_calendars_activity = R.layout.edit_calendars_activity;

    public final static int app_on_sd_warning = R.layout.app_on_sd_warning;
}
