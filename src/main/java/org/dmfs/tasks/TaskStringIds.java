/*
 * Holds a flat table of int ids, one public static constant per name, with no methods and no
 * instance state. Callers read a field by name and pass the number on; nothing here looks a value
 * up or checks it. Some fields are given their value where they are declared and so are
 * compile-time constants. The rest are blank finals that the static initializer at the end fills
 * in once, when the class is initialized. Across both groups the values rise with the alphabetical
 * order of the names, and no two fields share a value.
 */
package org.dmfs.tasks;

/**
 * String resource ids.
 */
public final class TaskStringIds
{
    /**
     * A field given its value in the declaration, like this one, is a constant variable. The
     * compiler copies 2131820544 straight into every class that reads it, so after a change here,
     * callers see the new number only once they are recompiled. Such a field can also serve as a
     * switch case label or as an annotation value.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    /**
     * This closes a run of 27 fields with no gaps. abc_action_bar_home_description at 2131820544
     * through this field at 2131820570 take 27 consecutive numbers, one per field, in the same
     * order as their names.
     */
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * accept skips 2131820571, and action_add_local_list below jumps to 2131820593. No field in
     * the class holds the numbers in those gaps. The ids therefore do not form one dense range,
     * and a field's value cannot be worked out by counting the fields before it.
     */
    public static final int accept = 2131820572;
    public static final int action_add_local_list = 2131820593;
    public static final int action_cancel = 2131820594;
    public static final int action_save = 2131820595;
    public static final int action_save_and_continue = 2131820596;
    public static final int action_settings = 2131820597;
    /**
     * Declared without a value, this is a blank final. It compiles only because the static block
     * assigns it, to 2131820599, exactly once. It is not a constant variable even though it is
     * final. Other classes read it through the field at run time, which first triggers this
     * class's initialization, and it cannot be used as a switch case label.
     */
    public static final int activity_add_list_title;
    public static final int activity_add_task_title;
    public static final int activity_edit_list_title;
    public static final int activity_edit_task_empty_task_not_saved;
    public static final int activity_edit_task_error_invalid_url;
    public static final int activity_edit_task_task_saved;
    public static final int activity_edit_task_title;
    public static final int activity_manage_list_btn_delete;
    /**
     * The two forms of field interleave by name. The eight blank finals just above are given
     * 2131820599 through 2131820606 in the static block. That places them between action_settings
     * at 2131820597 and this inline field at 2131820607, and 2131820598 is left without a field.
     */
    public static final int activity_manage_list_btn_save = 2131820607;
    public static final int activity_task_details_complete = 2131820608;
    public static final int activity_task_details_complete_task = 2131820609;
    public static final int activity_task_details_delete = 2131820610;
    public static final int activity_task_details_delete_task = 2131820611;
    public static final int activity_task_details_edit = 2131820612;
    public static final int activity_task_details_edit_task = 2131820613;
    public static final int activity_task_details_pin = 2131820614;
    public static final int activity_task_details_pin_task = 2131820615;
    public static final int app_name = 2131820624;
    public static final int appbar_scrolling_view_behavior = 2131820630;
    public static final int bottom_sheet_behavior = 2131820642;
    public static final int button_add_one_day = 2131820646;
    public static final int button_add_one_hour = 2131820647;
    public static final int cd_due_date = 2131820650;
    public static final int cd_start_date = 2131820651;
    public static final int character_counter_content_description = 2131820653;
    public static final int character_counter_pattern = 2131820655;
    /**
     * The four classification fields and the three confirm_delete fields below are blank finals.
     * The static block gives them 2131820658 to 2131820661 and 2131820681 to 2131820683. Both runs
     * sit above character_counter_pattern at 2131820655 and below dashclock_display_type_all at
     * 2131820693, matching where the names fall alphabetically.
     */
    public static final int classification_confidential;
    public static final int classification_not_specified;
    public static final int classification_private;
    public static final int classification_public;
    public static final int confirm_delete_message;
    public static final int confirm_delete_message_with_title;
    public static final int confirm_delete_title;
    public static final int dashclock_display_type_all = 2131820693;
    public static final int dashclock_display_type_due = 2131820694;
    public static final int dashclock_display_type_pinned = 2131820695;
    public static final int dashclock_display_type_start = 2131820696;
    public static final int dashclock_display_type_start_and_due = 2131820697;
    public static final int dashclock_extension_description = 2131820698;
    public static final int dashclock_extension_title = 2131820699;
    public static final int dashclock_pref_displayed_task_dialog_title = 2131820700;
    public static final int dashclock_pref_displayed_task_summary = 2131820701;
    public static final int dashclock_pref_displayed_task_title = 2131820702;
    public static final int dashclock_preference_title = 2131820703;
    /**
     * These four continue straight on from dashclock_preference_title at 2131820703, taking
     * 2131820704 to 2131820707 in the static block. Name order and value order still agree even
     * though the declarations switch from inline values to blank finals here.
     */
    public static final int dashclock_widget_title_due_expanded;
    public static final int dashclock_widget_title_due_expanded_allday;
    public static final int dashclock_widget_title_start_expanded;
    public static final int dashclock_widget_title_start_expanded_allday;
    public static final int fab_transformation_scrim_behavior = 2131820764;
    public static final int fab_transformation_sheet_behavior = 2131820765;
    /**
     * The fling fields get 2131820768 to 2131820771. That fits between
     * fab_transformation_sheet_behavior at 2131820765 and gd_by_completed at 2131820774, with
     * 2131820766, 2131820767, 2131820772 and 2131820773 held by no field.
     */
    public static final int fling_task_complete;
    public static final int fling_task_delete;
    public static final int fling_task_edit;
    public static final int fling_task_uncomplete;
    public static final int gd_by_completed = 2131820774;
    public static final int gd_by_due_date = 2131820775;
    public static final int gd_by_list = 2131820776;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820792;
    public static final int initial_local_task_list_name;
    public static final int menu_add_task = 2131820830;
    public static final int menu_add_task_condensed = 2131820831;
    public static final int menu_search_hint;
    public static final int menu_show_completed = 2131820835;
    public static final int menu_show_completed_condensed = 2131820836;
    public static final int menu_sync_now = 2131820838;
    public static final int menu_sync_now_condensed = 2131820839;
    public static final int mtrl_chip_close_icon_content_description = 2131820844;
    /**
     * In this group the forms alternate one field at a time. notification_action_complete gets
     * 2131820898 in the static block, notification_action_completed holds 2131820899 inline,
     * delay_1d gets 2131820900 in the block, and delay_1h holds 2131820901 inline. The form only
     * decides how callers bind to a field; the number is the same either way.
     */
    public static final int notification_action_complete;
    public static final int notification_action_completed = 2131820899;
    public static final int notification_action_delay_1d;
    public static final int notification_action_delay_1h = 2131820901;
    public static final int notification_action_delay_toast = 2131820902;
    public static final int notification_action_unpin;
    public static final int notification_task_due_date;
    public static final int notification_task_due_today = 2131820906;
    public static final int notification_task_pin_ticker = 2131820907;
    public static final int notification_task_start_date;
    public static final int notification_task_start_today = 2131820909;
    public static final int notification_undo = 2131820910;
    /**
     * This field gets 2131820911, right after notification_undo at 2131820910. The next field,
     * opentasks_app_name, gets 2131820913, so 2131820912 is held by no field.
     */
    public static final int now;
    public static final int opentasks_app_name;
    public static final int opentasks_authority;
    public static final int opentasks_checklist_add_item = 2131820915;
    public static final int opentasks_checklist_empty_item_hint = 2131820916;
    public static final int opentasks_date_time;
    public static final int opentasks_details_no_task_selected = 2131820918;
    public static final int opentasks_notification_channel_due_dates;
    public static final int opentasks_notification_channel_pinned_tasks;
    public static final int opentasks_permission_description_read_tasks = 2131820921;
    public static final int opentasks_permission_description_write_tasks = 2131820922;
    public static final int opentasks_permission_group_description_tasks = 2131820923;
    public static final int opentasks_permission_read_tasks = 2131820924;
    public static final int opentasks_permission_request_dialog_getaccounts_button_continue = 2131820925;
    public static final int opentasks_permission_request_dialog_getaccounts_button_settings = 2131820926;
    public static final int opentasks_permission_request_dialog_getaccounts_message = 2131820927;
    public static final int opentasks_permission_request_dialog_getaccounts_title = 2131820928;
    public static final int opentasks_permission_write_tasks = 2131820929;
    /**
     * The four pref_notification fields take 2131820930 to 2131820933 in the static block.
     * opentasks_provider_label holds 2131820934 inline, opentasks_relative_time takes 2131820935
     * in the block, and the settings fields resume inline at 2131820936.
     */
    public static final int opentasks_pref_notification_enabled;
    public static final int opentasks_pref_notification_lights;
    public static final int opentasks_pref_notification_sound;
    public static final int opentasks_pref_notification_vibrate;
    public static final int opentasks_provider_label = 2131820934;
    public static final int opentasks_relative_time;
    public static final int opentasks_settings_notification_enable = 2131820936;
    public static final int opentasks_settings_notification_lights = 2131820937;
    public static final int opentasks_settings_notification_signals_section_title = 2131820938;
    public static final int opentasks_settings_notification_sound = 2131820939;
    public static final int opentasks_settings_notification_vibrate = 2131820940;
    public static final int opentasks_share_footer = 2131820941;
    public static final int opentasks_task_details_menu_send = 2131820942;
    public static final int opentasks_task_details_menu_send_short = 2131820943;
    public static final int org_dmfs_colorpicker_pick_a_color = 2131820950;
    public static final int password_toggle_content_description = 2131820963;
    public static final int path_password_eye = 2131820964;
    public static final int path_password_eye_mask_strike_through = 2131820965;
    public static final int path_password_eye_mask_visible = 2131820966;
    public static final int path_password_strike_through = 2131820967;
    /**
     * The four priority fields take 2131820973 to 2131820976 in the static block. priority_urgent,
     * the next name alphabetically, holds 2131820977 inline, so the run stays unbroken across the
     * two forms.
     */
    public static final int priority_high;
    public static final int priority_low;
    public static final int priority_medium;
    public static final int priority_undefined;
    public static final int priority_urgent = 2131820977;
    public static final int quick_add_task_created = 2131820985;
    public static final int quicksettingstile_create = 2131820986;
    public static final int search_menu_title = 2131820996;
    public static final int share_as_task = 2131821020;
    public static final int status_bar_notification_info_overflow = 2131821084;
    /**
     * status_cancelled, status_completed and status_in_process take 2131821085 to 2131821087 in
     * the static block. status_incomplete holds 2131821088 inline, and status_needs_action takes
     * 2131821089 back in the block.
     */
    public static final int status_cancelled;
    public static final int status_completed;
    public static final int status_in_process;
    public static final int status_incomplete = 2131821088;
    public static final int status_needs_action;
    /**
     * This field gets 2131821149, so the numbers 2131821090 through 2131821148, fifty-nine in all,
     * fall between status_needs_action and here without a field.
     */
    public static final int synced_task_lists;
    public static final int task_all_day;
    public static final int task_checklist;
    public static final int task_classification;
    public static final int task_completed;
    public static final int task_description;
    public static final int task_detail_activity = 2131821159;
    public static final int task_due;
    public static final int task_group_all_title = 2131821161;
    public static final int task_group_completed_title = 2131821162;
    public static final int task_group_due_in_future;
    public static final int task_group_due_in_month;
    public static final int task_group_due_in_year;
    public static final int task_group_due_title = 2131821166;
    public static final int task_group_due_today;
    public static final int task_group_due_tomorrow;
    public static final int task_group_due_within_7_days;
    public static final int task_group_no_due;
    public static final int task_group_overdue;
    public static final int task_group_priority_high;
    public static final int task_group_priority_low;
    public static final int task_group_priority_medium;
    public static final int task_group_priority_none;
    public static final int task_group_priority_title = 2131821176;
    /**
     * The five progress fields are ordered by the text of their names, not by the number in the
     * name. "100" sorts before "40", so task_group_progress_100 gets 2131821178 and
     * task_group_progress_40 gets 2131821179.
     */
    public static final int task_group_progress_0;
    public static final int task_group_progress_100;
    public static final int task_group_progress_40;
    public static final int task_group_progress_60;
    public static final int task_group_progress_80;
    public static final int task_group_progress_title = 2131821182;
    public static final int task_group_search_title = 2131821183;
    public static final int task_group_start_in_future;
    public static final int task_group_start_started;
    public static final int task_group_start_title = 2131821186;
    public static final int task_group_start_today;
    public static final int task_group_start_tomorrow;
    public static final int task_group_start_within_7_days;
    public static final int task_group_title_default;
    public static final int task_group_title_due;
    public static final int task_group_title_list;
    public static final int task_group_title_priority;
    public static final int task_group_title_progress;
    public static final int task_group_title_start;
    /**
     * task_list gets 2131821196 in the static block, and task_list_color_caption holds 2131821197
     * inline. The gap before task_list_name_caption at 2131821201 is filled by the three
     * task_list_delete fields, which take 2131821198 to 2131821200.
     */
    public static final int task_list;
    public static final int task_list_color_caption = 2131821197;
    public static final int task_list_delete_dialog_message;
    public static final int task_list_delete_dialog_title;
    public static final int task_list_delete_toast;
    public static final int task_list_name_caption = 2131821201;
    public static final int task_list_name_dialog_error;
    public static final int task_list_name_dialog_hint;
    public static final int task_list_name_dialog_title;
    public static final int task_list_no_sync;
    public static final int task_list_selection_cancel = 2131821206;
    public static final int task_list_selection_empty;
    public static final int task_list_selection_ok = 2131821208;
    public static final int task_list_selection_title = 2131821209;
    public static final int task_list_settings_dialog_account_title;
    public static final int task_list_widget_title = 2131821211;
    public static final int task_list_widget_title_4x4 = 2131821212;
    public static final int task_location;
    public static final int task_percent_complete;
    public static final int task_priority;
    public static final int task_start;
    public static final int task_status;
    public static final int task_timezone;
    public static final int task_title;
    public static final int task_url;
    public static final int title_activity_settings = 2131821224;
    public static final int title_task_detail = 2131821226;
    public static final int title_task_list = 2131821227;
    public static final int toast_task_completed;
    public static final int toast_task_created = 2131821233;
    public static final int toast_task_deleted;
    public static final int toast_task_uncompleted;
    public static final int toast_x_removed;
    /**
     * This field gets 2131821251, the largest value in the class. That is still below
     * Integer.MAX_VALUE (2147483647), so every id fits a signed int.
     */
    public static final int visible_task_lists;

    /**
     * This block runs once, during class initialization, before another class can read any blank
     * final declared above. Under Java's definite-assignment rules, the compiler rejects the class
     * if any blank final is left out of this block or assigned twice. A new field declared without
     * a value therefore needs exactly one line here.
     */
    static
    {
        // The 107 assignments follow the same order as the 107 blank-final declarations above.
        // Checking a line against its declaration is easiest when that order is kept. For example,
        // activity_add_list_title is the first blank final declared and the first assigned.
        activity_add_list_title = 2131820599;
        activity_add_task_title = 2131820600;
        activity_edit_list_title = 2131820601;
        activity_edit_task_empty_task_not_saved = 2131820602;
        activity_edit_task_error_invalid_url = 2131820603;
        activity_edit_task_task_saved = 2131820604;
        activity_edit_task_title = 2131820605;
        activity_manage_list_btn_delete = 2131820606;
        classification_confidential = 2131820658;
        classification_not_specified = 2131820659;
        classification_private = 2131820660;
        classification_public = 2131820661;
        confirm_delete_message = 2131820681;
        confirm_delete_message_with_title = 2131820682;
        confirm_delete_title = 2131820683;
        dashclock_widget_title_due_expanded = 2131820704;
        dashclock_widget_title_due_expanded_allday = 2131820705;
        dashclock_widget_title_start_expanded = 2131820706;
        dashclock_widget_title_start_expanded_allday = 2131820707;
        fling_task_complete = 2131820768;
        fling_task_delete = 2131820769;
        fling_task_edit = 2131820770;
        fling_task_uncomplete = 2131820771;
        initial_local_task_list_name = 2131820798;
        menu_search_hint = 2131820833;
        notification_action_complete = 2131820898;
        notification_action_delay_1d = 2131820900;
        notification_action_unpin = 2131820903;
        notification_task_due_date = 2131820905;
        notification_task_start_date = 2131820908;
        now = 2131820911;
        opentasks_app_name = 2131820913;
        opentasks_authority = 2131820914;
        opentasks_date_time = 2131820917;
        opentasks_notification_channel_due_dates = 2131820919;
        opentasks_notification_channel_pinned_tasks = 2131820920;
        opentasks_pref_notification_enabled = 2131820930;
        opentasks_pref_notification_lights = 2131820931;
        opentasks_pref_notification_sound = 2131820932;
        opentasks_pref_notification_vibrate = 2131820933;
        opentasks_relative_time = 2131820935;
        priority_high = 2131820973;
        priority_low = 2131820974;
        priority_medium = 2131820975;
        priority_undefined = 2131820976;
        // These three lines leave a hole at 2131821088, which status_incomplete holds inline in
        // its declaration. status_needs_action, on the next line, continues at 2131821089.
        status_cancelled = 2131821085;
        status_completed = 2131821086;
        status_in_process = 2131821087;
        status_needs_action = 2131821089;
        synced_task_lists = 2131821149;
        task_all_day = 2131821150;
        task_checklist = 2131821155;
        task_classification = 2131821156;
        task_completed = 2131821157;
        task_description = 2131821158;
        task_due = 2131821160;
        task_group_due_in_future = 2131821163;
        task_group_due_in_month = 2131821164;
        task_group_due_in_year = 2131821165;
        task_group_due_today = 2131821167;
        task_group_due_tomorrow = 2131821168;
        task_group_due_within_7_days = 2131821169;
        task_group_no_due = 2131821170;
        task_group_overdue = 2131821171;
        task_group_priority_high = 2131821172;
        task_group_priority_low = 2131821173;
        task_group_priority_medium = 2131821174;
        task_group_priority_none = 2131821175;
        // The number 2131821176 between task_group_priority_none and task_group_progress_0 belongs
        // to task_group_priority_title, an inline field. That is why this block jumps from
        // 2131821175 to 2131821177.
        task_group_progress_0 = 2131821177;
        task_group_progress_100 = 2131821178;
        task_group_progress_40 = 2131821179;
        task_group_progress_60 = 2131821180;
        task_group_progress_80 = 2131821181;
        task_group_start_in_future = 2131821184;
        task_group_start_started = 2131821185;
        task_group_start_today = 2131821187;
        task_group_start_tomorrow = 2131821188;
        task_group_start_within_7_days = 2131821189;
        task_group_title_default = 2131821190;
        task_group_title_due = 2131821191;
        task_group_title_list = 2131821192;
        task_group_title_priority = 2131821193;
        task_group_title_progress = 2131821194;
        task_group_title_start = 2131821195;
        task_list = 2131821196;
        task_list_delete_dialog_message = 2131821198;
        task_list_delete_dialog_title = 2131821199;
        task_list_delete_toast = 2131821200;
        task_list_name_dialog_error = 2131821202;
        task_list_name_dialog_hint = 2131821203;
        task_list_name_dialog_title = 2131821204;
        task_list_no_sync = 2131821205;
        task_list_selection_empty = 2131821207;
        task_list_settings_dialog_account_title = 2131821210;
        task_location = 2131821213;
        task_percent_complete = 2131821214;
        task_priority = 2131821215;
        task_start = 2131821216;
        task_status = 2131821217;
        task_timezone = 2131821218;
        task_title = 2131821219;
        task_url = 2131821220;
        // The toast fields skip 2131821233 because toast_task_created holds that value inline.
        // toast_task_deleted, toast_task_uncompleted and toast_x_removed continue at 2131821234 to
        // 2131821236.
        toast_task_completed = 2131821232;
        toast_task_deleted = 2131821234;
        toast_task_uncompleted = 2131821235;
        toast_x_removed = 2131821236;
        // This is the last assignment. Once this block finishes, every field of the class holds
        // its final value, and none can change afterwards.
        visible_task_lists = 2131821251;
    }
}
