package org.dmfs.carddav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutResources
{

    public final static int settings_preference_widget = R.layout.settings_preference_widget;
    public final static int bug_notifications = R.layout.bug_notifications;
}
