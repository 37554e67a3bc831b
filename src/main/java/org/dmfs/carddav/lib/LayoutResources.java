/*
 * Publishes layout ids as static fields copied from R.layout of the same name.
 */
package org.dmfs.carddav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutResources
{

    /**
     * Removing a layout breaks its alias at compile time.
     */
    public final static int settings_preference_widget = R.layout.settings_preference_widget;
    public final static int bug_notifications = R.layout.bug_notifications;
    public final static int fragment_sync_settings = R.layout.fragment_sync_settings;
    public final static int entity_list_item = R.layout.entity_list_item;
    public final static int confirm_remove_account = R.layout.confirm_remove_account;
}
