/*
 * Publishes layout resource ids as public static int fields, each copied from the generated
 * R.layout value of the same name when the class is initialized. Callers read ids through this
 * class instead of through R.
 */
package org.dmfs.carddav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutIds
{

    /**
     * Each field compiles only while a layout of that name exists, so renaming or deleting a
     * layout file breaks the matching line here at build time.
     */
    public final static int edit_calendars_activity = R.layout.edit_calendars_activity;

    public final static int app_on_sd_warning = R.layout.app_on_sd_warning;

    /**
     * Field names mirror the layout file names exactly; a new alias must keep the same name on
     * both sides.
     */
    public final static int list_item_grant_permission = R.layout.list_item_grant_permission;
    public final static int get_account_name = R.layout.get_account_name;
    public final static int password_query = R.layout.password_query;
    public final static int select_addressbook = R.layout.select_addressbook;
    public final static int addressbook_item = R.layout.addressbook_item;

    /**
     * Item-level layouts sit beside their screen layouts.
     */
    public final static int multiselect_activity = R.layout.multiselect_activity;
    public final static int multiselect_activity_item = R.layout.multiselect_activity_item;
    public final static int multiselect_activity_checkbox_item = R.layout.multiselect_activity_checkbox_item;
    public final static int next_steps = R.layout.next_steps;
    public final static int next_step_item = R.layout.next_step_item;
    public final static int activity_display_progress = R.layout.activity_display_progress;
    public final static int sync_progress_view = R.layout.sync_progress_view;
    public final static int activity_copy_all = R.layout.activity_copy_all;
    public final static int fragment_account_selection = R.layout.fragment_account_selection;
    public final static int account_list_item = R.layout.account_list_item;
    public final static int activity_contacts = R.layout.activity_contacts;
    public final static int contact_list_selection = R.layout.contact_list_selection;
    public final static int contact_list_item = R.layout.contact_list_item;
}
