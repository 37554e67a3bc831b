/*
 * Holds named int constants, one per string resource, so other code can use a name instead of
 * writing the raw number. The class has no methods and no state besides these fields. Every field
 * is public, static and final and is set from an int literal, so each is a compile-time constant.
 * Java copies such a constant into every class that reads it when that class is compiled, so a
 * changed value here reaches a caller only after the caller is recompiled. The order of
 * declaration has no effect on any value or on use by name.
 */
package org.dmfs.carddav.lib;

/**
 * String resource ids.
 */
public final class StringResourceIds
{
    /**
     * The twelve fields up to the blank line form their own group, and their values are not in
     * ascending order. For example, error_invalid_input at 2131820761 comes before
     * destination_account at 2131820724, which is lower. Each of them fits into a gap in the
     * ordered run that follows.
     */
    public final static int error_invalid_input = 2131820761;
    /**
     * 2131820724 comes right after default_user_agent at 2131820723, which is declared near the
     * end of the class. It comes before dialog_close at 2131820727, so these fields hold the area
     * between the debug and done values in the ordered run.
     */
    public final static int destination_account = 2131820724;
    public final static int merge_contacts = 2131820841;
    /**
     * 2131820789 falls between group_type_vcard4 at 2131820788 and header_syncing at 2131820791.
     * That is a gap in the ordered run below, and header_last_synced, declared near the end, takes
     * the other number in that gap, 2131820790.
     */
    public final static int group_type_vlist = 2131820789;
    /**
     * 2131821225 comes after title_activity_display_progress at 2131821223, declared further down.
     * It comes before toast_select_account at 2131821229 in the ordered run, so the area just
     * after title at 2131821222 is shared by fields from three places in the class.
     */
    public final static int title_progress_notification = 2131821225;
    public final static int dialog_close = 2131820727;
    public final static int import_contacts = 2131820797;
    /**
     * 2131821083 falls between ssl_subject at 2131821082, declared near the end, and
     * status_bar_notification_info_overflow at 2131821084 in the ordered run.
     */
    public final static int start_copy = 2131821083;
    /**
     * 2131820687 falls between contact_list_item_image at 2131820686 and could_not_launch_activity
     * at 2131820688, which is declared near the end.
     */
    public final static int copy_selected_contacts = 2131820687;
    /**
     * This field and progress_view_destination hold 2131820980 and 2131820979, the reverse of
     * their order here. Together with privacy_policy at 2131820978 and progress_waiting at
     * 2131820981, they fill a run of four consecutive values.
     */
    public final static int progress_view_sources = 2131820980;
    public final static int progress_view_destination = 2131820979;
    /**
     * Together with merge_contacts at 2131820841, this value fills the space between
     * menu_unselect_all_contacts at 2131820840 and mtrl_badge_numberless_content_description at
     * 2131820843. So 2131820840 to 2131820843 is covered without a gap.
     */
    public final static int move_contacts = 2131820842;

    /**
     * From here to verify_server_name, each value is higher than the one before it. The first run
     * has no gaps: it starts at 2131820544 for this field and adds one per field up to 2131820570
     * for abc_toolbar_collapse_description, which makes 27 fields. When adding a field, its place
     * in this run shows which neighbours its value sits between.
     */
    public final static int abc_action_bar_home_description = 2131820544;
    public final static int abc_action_bar_up_description = 2131820545;
    public final static int abc_action_menu_overflow_description = 2131820546;
    public final static int abc_action_mode_done = 2131820547;
    public final static int abc_activity_chooser_view_see_all = 2131820548;
    public final static int abc_activitychooserview_choose_application = 2131820549;
    public final static int abc_capital_off = 2131820550;
    public final static int abc_capital_on = 2131820551;
    public final static int abc_menu_alt_shortcut_label = 2131820552;
    public final static int abc_menu_ctrl_shortcut_label = 2131820553;
    public final static int abc_menu_delete_shortcut_label = 2131820554;
    public final static int abc_menu_enter_shortcut_label = 2131820555;
    public final static int abc_menu_function_shortcut_label = 2131820556;
    public final static int abc_menu_meta_shortcut_label = 2131820557;
    public final static int abc_menu_shift_shortcut_label = 2131820558;
    public final static int abc_menu_space_shortcut_label = 2131820559;
    public final static int abc_menu_sym_shortcut_label = 2131820560;
    public final static int abc_prepend_shortcut_label = 2131820561;
    public final static int abc_search_hint = 2131820562;
    public final static int abc_searchview_description_clear = 2131820563;
    public final static int abc_searchview_description_query = 2131820564;
    public final static int abc_searchview_description_search = 2131820565;
    public final static int abc_searchview_description_submit = 2131820566;
    public final static int abc_searchview_description_voice = 2131820567;
    public final static int abc_shareactionprovider_share_with = 2131820568;
    public final static int abc_shareactionprovider_share_with_application = 2131820569;
    public final static int abc_toolbar_collapse_description = 2131820570;
    /**
     * After this value, 2131820571, the run jumps to 2131820574. The value 2131820573 belongs to
     * account_created, which is declared near the end of the class, so a search for free values
     * must cover the whole class and not only this ordered run.
     */
    public final static int about = 2131820571;
    public final static int account_image = 2131820574;
    public final static int account_loading = 2131820575;
    public final static int account_name = 2131820576;
    /**
     * There is a jump from 2131820578 here to 2131820581 at account_name_text. account_name_finish
     * takes 2131820579, and account_name_local takes 2131820580 near the end of the class.
     */
    public final static int account_name_back = 2131820578;
    public final static int account_name_finish = 2131820579;
    public final static int account_name_text = 2131820581;
    /**
     * account_read_only_message at 2131820583 and account_security_key_fragment at 2131820584 are
     * both declared near the end. They fill the space between this field at 2131820582 and
     * account_settings_action at 2131820585.
     */
    public final static int account_read_only = 2131820582;
    public final static int account_settings_action = 2131820585;
    public final static int account_settings_title = 2131820586;
    /**
     * The step from 2131820587 here to accountmanagement at 2131820591 is filled by three fields
     * declared near the end: account_setup_sign_up at 2131820588, account_type at 2131820589 and
     * account_type_local at 2131820590.
     */
    public final static int account_setup_options = 2131820587;
    public final static int accountmanagement = 2131820591;
    public final static int accounts = 2131820592;
    public final static int action_settings = 2131820597;
    public final static int activity_account_selection_label = 2131820598;
    /**
     * 2131820620 is preceded by addressbook_account_type at 2131820618 and addressbook_authority
     * at 2131820619, both declared near the end. So the three addressbook fields hold three
     * consecutive values.
     */
    public final static int addressbook_label = 2131820620;
    public final static int advanced_options = 2131820621;
    public final static int app_on_sd_warning_confirm = 2131820625;
    public final static int app_on_sd_warning_dont_show_again = 2131820626;
    public final static int app_on_sd_warning_ticker = 2131820628;
    public final static int app_on_sd_warning_title = 2131820629;
    public final static int appbar_scrolling_view_behavior = 2131820630;
    public final static int bottom_sheet_behavior = 2131820642;
    public final static int bug_notification_enable_summary = 2131820644;
    public final static int character_counter_content_description = 2131820653;
    public final static int character_counter_overflowed_content_description = 2131820654;
    public final static int character_counter_pattern = 2131820655;
    public final static int chip_text = 2131820656;
    public final static int clear_text_end_icon_content_description = 2131820662;
    /**
     * Eighteen fields starting here take consecutive values, from 2131820663 up to 2131820680 at
     * common_signin_button_text_long. Each step adds one.
     */
    public final static int common_google_play_services_enable_button = 2131820663;
    public final static int common_google_play_services_enable_text = 2131820664;
    public final static int common_google_play_services_enable_title = 2131820665;
    public final static int common_google_play_services_install_button = 2131820666;
    public final static int common_google_play_services_install_text = 2131820667;
    public final static int common_google_play_services_install_title = 2131820668;
    public final static int common_google_play_services_notification_channel_name = 2131820669;
    public final static int common_google_play_services_notification_ticker = 2131820670;
    public final static int common_google_play_services_unknown_issue = 2131820671;
    public final static int common_google_play_services_unsupported_text = 2131820672;
    public final static int common_google_play_services_update_button = 2131820673;
    public final static int common_google_play_services_update_text = 2131820674;
    public final static int common_google_play_services_update_title = 2131820675;
    public final static int common_google_play_services_updating_text = 2131820676;
    public final static int common_google_play_services_wear_update_text = 2131820677;
    public final static int common_open_on_phone = 2131820678;
    public final static int common_signin_button_text = 2131820679;
    public final static int common_signin_button_text_long = 2131820680;
    public final static int contact_list_item_image = 2131820686;
    public final static int create_account_message = 2131820690;
    public final static int create_new_account = 2131820691;
    /**
     * date_format at 2131820708 and the five debug_options fields at 2131820709 to 2131820713 run
     * without gaps. Most values between 2131820714 and 2131820743 belong to fields declared out of
     * order, for example default_account_name at 2131820714 and dlg_warning at 2131820743.
     */
    public final static int date_format = 2131820708;
    public final static int debug_options = 2131820709;
    public final static int debug_options_log_files = 2131820710;
    public final static int debug_options_log_to_file = 2131820711;
    public final static int debug_options_log_to_file_summary = 2131820712;
    public final static int debug_options_summary = 2131820713;
    /**
     * The step from debug_options_summary at 2131820713 to this field at 2131820745 is large. It
     * is covered mostly by the default, dialog and dlg fields declared elsewhere in the class.
     */
    public final static int done = 2131820745;
    public final static int dont_show_this_bug_again = 2131820746;
    public final static int enable_push_summary = 2131820754;
    public final static int enable_sync = 2131820755;
    public final static int error_icon_content_description = 2131820759;
    public final static int exposed_dropdown_menu_content_description = 2131820763;
    public final static int fab_transformation_scrim_behavior = 2131820764;
    public final static int fab_transformation_sheet_behavior = 2131820765;
    public final static int gcm_fallback_notification_channel_label = 2131820773;
    public final static int get_help = 2131820777;
    public final static int get_help_summary = 2131820778;
    public final static int get_help_url = 2131820779;
    public final static int global_options = 2131820780;
    public final static int global_settings = 2131820781;
    public final static int go_to_accounts = 2131820782;
    public final static int grant = 2131820783;
    public final static int group_type = 2131820784;
    public final static int group_type_apple = 2131820785;
    public final static int group_type_categories = 2131820786;
    /**
     * The value 2131820787, just before this field, belongs to group_type_default_value, declared
     * near the end. So the group_type fields take 2131820784 to 2131820789 without a gap, although
     * they are declared in three separate places.
     */
    public final static int group_type_vcard4 = 2131820788;
    public final static int header_syncing = 2131820791;
    public final static int hide_bottom_view_on_scroll_behavior = 2131820792;
    public final static int honour_background_data = 2131820794;
    public final static int icon_content_description = 2131820796;
    public final static int input_name_hint = 2131820799;
    public final static int input_name_message = 2131820800;
    public final static int input_name_title = 2131820801;
    public final static int item_view_role_description = 2131820802;
    /**
     * jb_bug_message at 2131820803, declared near the end, comes just before this 2131820804.
     * Together with jb_bug_workaround_app at 2131820806 and jb_bug_workaround_app_name at
     * 2131820807, the jb_bug fields hold five consecutive values.
     */
    public final static int jb_bug_ticker = 2131820804;
    public final static int jb_bug_title = 2131820805;
    /**
     * This value, 2131820809, is flanked by jobs_completed at 2131820808 and jobs_progress at
     * 2131820810, both declared near the end. kitkat_bug_message at 2131820811 and
     * kitkat_bug_title at 2131820812 then lead up to legal_notice at 2131820813.
     */
    public final static int jobs_completed_update = 2131820809;
    public final static int legal_notice = 2131820813;
    public final static int login_ok = 2131820814;
    public final static int login_title = 2131820815;
    public final static int material_slider_range_end = 2131820828;
    public final static int material_slider_range_start = 2131820829;
    public final static int menu_open_account = 2131820832;
    public final static int menu_select_all_contacts = 2131820834;
    public final static int menu_sync_all_now = 2131820837;
    public final static int menu_unselect_all_contacts = 2131820840;
    /**
     * Thirty-five fields starting here take consecutive values, from 2131820843 to 2131820877 at
     * mtrl_picker_toggle_to_year_selection.
     */
    public final static int mtrl_badge_numberless_content_description = 2131820843;
    public final static int mtrl_chip_close_icon_content_description = 2131820844;
    public final static int mtrl_exceed_max_badge_number_content_description = 2131820845;
    public final static int mtrl_exceed_max_badge_number_suffix = 2131820846;
    public final static int mtrl_picker_a11y_next_month = 2131820847;
    public final static int mtrl_picker_a11y_prev_month = 2131820848;
    public final static int mtrl_picker_announce_current_selection = 2131820849;
    public final static int mtrl_picker_cancel = 2131820850;
    public final static int mtrl_picker_confirm = 2131820851;
    public final static int mtrl_picker_date_header_selected = 2131820852;
    public final static int mtrl_picker_date_header_title = 2131820853;
    public final static int mtrl_picker_date_header_unselected = 2131820854;
    public final static int mtrl_picker_day_of_week_column_header = 2131820855;
    public final static int mtrl_picker_invalid_format = 2131820856;
    public final static int mtrl_picker_invalid_format_example = 2131820857;
    public final static int mtrl_picker_invalid_format_use = 2131820858;
    public final static int mtrl_picker_invalid_range = 2131820859;
    public final static int mtrl_picker_navigate_to_year_description = 2131820860;
    public final static int mtrl_picker_out_of_range = 2131820861;
    public final static int mtrl_picker_range_header_only_end_selected = 2131820862;
    public final static int mtrl_picker_range_header_only_start_selected = 2131820863;
    public final static int mtrl_picker_range_header_selected = 2131820864;
    public final static int mtrl_picker_range_header_title = 2131820865;
    public final static int mtrl_picker_range_header_unselected = 2131820866;
    public final static int mtrl_picker_save = 2131820867;
    public final static int mtrl_picker_text_input_date_hint = 2131820868;
    public final static int mtrl_picker_text_input_date_range_end_hint = 2131820869;
    public final static int mtrl_picker_text_input_date_range_start_hint = 2131820870;
    public final static int mtrl_picker_text_input_day_abbr = 2131820871;
    public final static int mtrl_picker_text_input_month_abbr = 2131820872;
    public final static int mtrl_picker_text_input_year_abbr = 2131820873;
    public final static int mtrl_picker_toggle_to_calendar_input_mode = 2131820874;
    public final static int mtrl_picker_toggle_to_day_selection = 2131820875;
    public final static int mtrl_picker_toggle_to_text_input_mode = 2131820876;
    public final static int mtrl_picker_toggle_to_year_selection = 2131820877;
    /**
     * 2131820880 comes after multiselect_activity_edit_color at 2131820878 and
     * multiselect_activity_edit_name at 2131820879, both declared near the end. need_help at
     * 2131820881 and next at 2131820882 follow directly after it.
     */
    public final static int multiselect_activity_pick_color = 2131820880;
    /**
     * Between this 2131820895 and the next field's 2131820944, the ordered run skips 48 values.
     * The next_steps_congrats field at 2131820896, the next_steps_message field at 2131820897 and
     * the oops_that_should_not_happen field at 2131820912 lie in that span, and all three are
     * declared near the end.
     */
    public final static int next_steps = 2131820895;
    public final static int org_dmfs_addressbook_provider_label = 2131820944;
    public final static int org_dmfs_android_authenticator_authtoken_label_anonymous = 2131820945;
    public final static int org_dmfs_android_authenticator_authtoken_label_password = 2131820946;
    public final static int org_dmfs_android_authenticator_obfuscater_provider = 2131820948;
    public final static int org_dmfs_colorpicker_pick_a_color = 2131820950;
    public final static int override_photos = 2131820951;
    public final static int paranoid_tls = 2131820952;
    public final static int paranoid_tls_summary = 2131820953;
    public final static int password = 2131820954;
    public final static int password_hint = 2131820955;
    public final static int password_query_activity_message = 2131820956;
    public final static int password_query_activity_password_hint = 2131820957;
    /**
     * The jump from 2131820957 just above to 2131820963 here is filled by the five
     * password_query_dlg and password_query_toast fields near the end, at 2131820958 to
     * 2131820962.
     */
    public final static int password_toggle_content_description = 2131820963;
    public final static int path_password_eye = 2131820964;
    public final static int path_password_eye_mask_strike_through = 2131820965;
    public final static int path_password_eye_mask_visible = 2131820966;
    public final static int path_password_strike_through = 2131820967;
    public final static int privacy_policy = 2131820978;
    public final static int proxy_host = 2131820982;
    public final static int proxy_host_summary = 2131820983;
    public final static int proxy_type = 2131820984;
    public final static int remove_account = 2131820989;
    public final static int remove_account_query = 2131820990;
    public final static int remove_account_title = 2131820991;
    public final static int report_connection_timeouts = 2131820994;
    public final static int report_connection_timeouts_summary = 2131820995;
    public final static int search_menu_title = 2131820996;
    public final static int select_all = 2131820998;
    public final static int select_source_account = 2131821001;
    public final static int send_bug_report = 2131821003;
    public final static int server_error = 2131821004;
    public final static int server_error_message = 2131821005;
    public final static int server_hint = 2131821006;
    public final static int server_or_url = 2131821007;
    public final static int server_url = 2131821008;
    public final static int setting_label_color = 2131821012;
    public final static int setting_label_sync = 2131821013;
    public final static int setting_label_visible = 2131821014;
    public final static int settings = 2131821015;
    /**
     * Forty-four fields starting here take consecutive values, from 2131821023 to 2131821066 at
     * smoothsetup_wizard_title_setup_completed.
     */
    public final static int smoothsetup_app_specific_password_inserted = 2131821023;
    public final static int smoothsetup_button_choose_provider = 2131821024;
    public final static int smoothsetup_button_close = 2131821025;
    public final static int smoothsetup_button_copy_app_specific_password = 2131821026;
    public final static int smoothsetup_button_grant_permission = 2131821027;
    public final static int smoothsetup_button_login_next = 2131821028;
    public final static int smoothsetup_button_manual_setup = 2131821029;
    public final static int smoothsetup_button_other_provider = 2131821030;
    public final static int smoothsetup_button_retry_now = 2131821031;
    public final static int smoothsetup_button_sign_in = 2131821032;
    public final static int smoothsetup_create_app_specific_password = 2131821033;
    public final static int smoothsetup_default_login_hint = 2131821034;
    public final static int smoothsetup_enter_your_provider_data = 2131821035;
    public final static int smoothsetup_error_authentication = 2131821036;
    public final static int smoothsetup_error_load_provider = 2131821037;
    public final static int smoothsetup_error_network = 2131821038;
    public final static int smoothsetup_forgot_password = 2131821039;
    public final static int smoothsetup_hint_password = 2131821040;
    public final static int smoothsetup_hostname_or_address = 2131821041;
    public final static int smoothsetup_manual_login_hint = 2131821042;
    public final static int smoothsetup_message_auth_completed = 2131821043;
    public final static int smoothsetup_message_authentication_failure = 2131821044;
    public final static int smoothsetup_message_please_wait = 2131821045;
    public final static int smoothsetup_message_setup_completed = 2131821046;
    public final static int smoothsetup_privacy_policy = 2131821047;
    public final static int smoothsetup_prompt_enter_app_specific_password = 2131821048;
    public final static int smoothsetup_prompt_enter_password = 2131821049;
    public final static int smoothsetup_prompt_enter_password_or_app_specific_password = 2131821050;
    public final static int smoothsetup_prompt_login = 2131821051;
    public final static int smoothsetup_prompt_login_at_provider = 2131821052;
    public final static int smoothsetup_provider_service = 2131821053;
    public final static int smoothsetup_sign_up_now = 2131821054;
    public final static int smoothsetup_snackbar_found_app_specific_password = 2131821055;
    public final static int smoothsetup_terms_and_conditions = 2131821056;
    public final static int smoothsetup_wizard_title_authenticating = 2131821057;
    public final static int smoothsetup_wizard_title_authentication_error = 2131821058;
    public final static int smoothsetup_wizard_title_choose_provider = 2131821059;
    public final static int smoothsetup_wizard_title_completing_setup = 2131821060;
    public final static int smoothsetup_wizard_title_enter_password = 2131821061;
    public final static int smoothsetup_wizard_title_error = 2131821062;
    public final static int smoothsetup_wizard_title_loading = 2131821063;
    public final static int smoothsetup_wizard_title_login = 2131821064;
    public final static int smoothsetup_wizard_title_provider_login = 2131821065;
    public final static int smoothsetup_wizard_title_setup_completed = 2131821066;
    /**
     * By name this field would come after socket_timeout_title, yet it is declared before it. The
     * values still rise: 2131821066 above, 2131821069 here and 2131821075 below. So in this run
     * the values, not the names, set the order. taltevel_account_label at 2131821067 and
     * taltevel_notification_category_sync_errors at 2131821070, declared near the end, lie around
     * it.
     */
    public final static int taltevel_manual_setup = 2131821069;
    public final static int socket_timeout_title = 2131821075;
    public final static int source_account = 2131821076;
    public final static int ssl_client_certificate = 2131821077;
    public final static int ssl_select_client_certificate = 2131821080;
    public final static int status_bar_notification_info_overflow = 2131821084;
    public final static int sync_auto = 2131821094;
    public final static int sync_conflict_policy = 2131821099;
    public final static int sync_conflict_resolution = 2131821100;
    public final static int sync_connections = 2131821101;
    public final static int sync_direction = 2131821103;
    public final static int sync_disabled = 2131821104;
    public final static int sync_disabled_description = 2131821105;
    public final static int sync_enabled = 2131821106;
    public final static int sync_features = 2131821107;
    public final static int sync_im = 2131821108;
    public final static int sync_im_summary = 2131821109;
    public final static int sync_interval = 2131821110;
    /**
     * Eleven fields starting here take consecutive values, 2131821113 to 2131821123. The names
     * with upper-case suffixes come before sync_over_cell and sync_over_other because upper-case
     * letters have lower character codes than lower-case ones.
     */
    public final static int sync_over_3G = 2131821113;
    public final static int sync_over_4G = 2131821114;
    public final static int sync_over_BT = 2131821115;
    public final static int sync_over_CDMA = 2131821116;
    public final static int sync_over_EDGE = 2131821117;
    public final static int sync_over_GPRS = 2131821118;
    public final static int sync_over_LAN = 2131821119;
    public final static int sync_over_WIMAX = 2131821120;
    public final static int sync_over_WLAN = 2131821121;
    public final static int sync_over_cell = 2131821122;
    public final static int sync_over_other = 2131821123;
    public final static int sync_phonetic_names = 2131821124;
    public final static int sync_phonetic_names_summary = 2131821125;
    public final static int sync_read_only = 2131821133;
    public final static int sync_read_only_summary = 2131821134;
    public final static int sync_relations = 2131821135;
    public final static int sync_relations_summary = 2131821136;
    public final static int sync_selected_accounts = 2131821137;
    public final static int sync_settings_server = 2131821142;
    public final static int sync_settings_update_password = 2131821143;
    public final static int sync_settings_use_preemptive_authentication = 2131821144;
    public final static int sync_settings_use_preemptive_authentication_summary = 2131821145;
    public final static int sync_strict_read_only = 2131821146;
    public final static int sync_strict_read_only_summary = 2131821147;
    /**
     * After sync_strict_read_only_summary at 2131821147, the run jumps to 2131821222 here.
     * title_activity_display_progress at 2131821223 and title_progress_notification at 2131821225
     * sit right after this value, although they are declared elsewhere.
     */
    public final static int title = 2131821222;
    public final static int toast_select_account = 2131821229;
    public final static int toast_select_at_least_one_account = 2131821230;
    public final static int trial_period = 2131821238;
    public final static int unselect_all = 2131821241;
    public final static int use_ssl = 2131821244;
    public final static int username = 2131821245;
    public final static int username_hint = 2131821246;
    /**
     * 2131821247 ends the ordered run. verify_tag, verify_tag_ns and verify_tag_verifier near the
     * end continue from it with 2131821248, 2131821249 and 2131821250.
     */
    public final static int verify_server_name = 2131821247;
    /**
     * From here to the end, the values follow no order. This field's 2131820947 falls between
     * org_dmfs_android_authenticator_authtoken_label_password at 2131820946 and the authenticator
     * field at 2131820948 above. The next field drops back to 2131820743, so a value can only be
     * checked against the whole class.
     */
    public final static int org_dmfs_android_authenticator_oauth2_service_details_provider = 2131820947;
    public final static int dlg_warning = 2131820743;
    public final static int dlg_network_error = 2131820740;
    public final static int app_name = 2131820624;
    public final static int dialog_hide = 2131820728;
    public final static int title_activity_display_progress = 2131821223;
    public final static int group_type_default_value = 2131820787;
    public final static int header_last_synced = 2131820790;
    public final static int authorization_failed_with_error = 2131820639;
    public final static int ssl_subject = 2131821082;
    public final static int connection_error = 2131820684;
    public final static int dismiss = 2131820729;
    /**
     * The default fields are spread over this tail, yet their values fall in one span, 2131820714
     * for default_account_name to 2131820723 for default_user_agent. That span sits between
     * debug_options_summary at 2131820713 and destination_account at 2131820724.
     */
    public final static int default_enable_push = 2131820718;
    public final static int default_socket_timeout = 2131820720;
    public final static int ssl_client_certificate_none = 2131821078;
    public final static int permission_required = 2131820971;
    public final static int next = 2131820882;
    public final static int progress_waiting = 2131820981;
    public final static int default_account_name = 2131820714;
    public final static int account_read_only_message = 2131820583;
    public final static int select_source_accounts = 2131821002;
    public final static int default_proxy_type = 2131820719;
    /**
     * The next_step fields are scattered over this tail, but their values all lie between
     * 2131820883 and 2131820894. That range falls between next at 2131820882 and next_steps at
     * 2131820895 in the ordered run.
     */
    public final static int next_step_title_install_workaround_app = 2131820894;
    public final static int default_sync_interval = 2131820721;
    public final static int chooser_send_bug_report = 2131820657;
    public final static int show_log = 2131821021;
    public final static int next_step_description_import_contacts = 2131820888;
    public final static int could_not_launch_activity = 2131820688;
    public final static int login_title_generic = 2131820816;
    public final static int set_up_account_on_xxx = 2131821010;
    public final static int error_invalid_address = 2131820760;
    public final static int allow_accept_certificate = 2131820622;
    public final static int default_conflict_policy = 2131820715;
    public final static int jb_bug_message = 2131820803;
    public final static int single_addressbook_account = 2131821022;
    public final static int set_up_xxx_account = 2131821011;
    public final static int need_help = 2131820881;
    public final static int force_account_read_only = 2131820772;
    public final static int could_not_send_bug_report = 2131820689;
    public final static int certificate_error_connection_failed = 2131820652;
    public final static int account_type = 2131820589;
    public final static int kitkat_bug_title = 2131820812;
    public final static int default_user_agent = 2131820723;
    public final static int touch_to_read_more = 2131821237;
    public final static int next_steps_message = 2131820897;
    public final static int account_created = 2131820573;
    public final static int wizard_account_read_only = 2131821252;
    public final static int honour_background_data_default = 2131820795;
    public final static int account_type_local = 2131820590;
    public final static int ssl_issuer = 2131821079;
    public final static int select_destination_account = 2131821000;
    public final static int wizard_preemptive_auth = 2131821254;
    public final static int account_name_local = 2131820580;
    public final static int auto_account_name = 2131820640;
    public final static int verify_tag_verifier = 2131821250;
    public final static int oops_that_should_not_happen = 2131820912;
    public final static int trusted_cert = 2131821240;
    public final static int verify_tag_ns = 2131821249;
    public final static int kitkat_bug_message = 2131820811;
    public final static int next_steps_congrats = 2131820896;
    public final static int sync_settings_for = 2131821140;
    public final static int dlg_error = 2131820736;
    public final static int next_step_action_install_workaround_app = 2131820886;
    public final static int dlg_carddav_error = 2131820735;
    public final static int error_could_not_find_server_name = 2131820758;
    public final static int notification_certificate_error = 2131820904;
    public final static int next_step_action_edit_account_settings = 2131820883;
    public final static int snackbar_option_auto_sync_enable = 2131821074;
    public final static int account_setup_sign_up = 2131820588;
    public final static int jobs_completed = 2131820808;
    public final static int enable_push = 2131820753;
    public final static int snackbar_message_auto_sync_enabled = 2131821073;
    public final static int verify_tag = 2131821248;
    public final static int taltevel_account_label = 2131821067;
    public final static int taltevel_notification_category_sync_errors = 2131821070;
    public final static int dlg_ssl_error = 2131820741;
    public final static int dlg_account_exists = 2131820730;
    public final static int app_on_sd_warning_message = 2131820627;
    /**
     * The password_query fields around here take 2131820958 to 2131820962. That fills the space
     * between password_query_activity_password_hint at 2131820957 and
     * password_toggle_content_description at 2131820963.
     */
    public final static int password_query_dlg_authentication_failed = 2131820958;
    public final static int addressbook_authority = 2131820619;
    /**
     * 2131820584 falls between account_read_only_message at 2131820583, declared above in this
     * tail, and account_settings_action at 2131820585 in the ordered run.
     */
    public final static int account_security_key_fragment = 2131820584;
    public final static int password_query_toast_success = 2131820962;
    public final static int snackbar_message_auto_sync_disabled = 2131821072;
    public final static int toast_syncing_account_x = 2131821231;
    public final static int authentication_error = 2131820637;
    public final static int dlg_invalid_address = 2131820737;
    public final static int connection_error_message = 2131820685;
    public final static int addressbook_account_type = 2131820618;
    public final static int dlg_wait_for_verification = 2131820742;
    public final static int authorization_failed = 2131820638;
    public final static int and = 2131820623;
    public final static int dlg_account_rw_warn = 2131820733;
    public final static int back = 2131820641;
    public final static int password_query_dlg_network_error = 2131820960;
    public final static int dlg_login_error_icloud = 2131820739;
    public final static int cancel = 2131820649;
    public final static int toast_no_color_picker = 2131821228;
    public final static int default_date_format = 2131820717;
    public final static int wizard_check_header = 2131821253;
    public final static int bug_notification_enable = 2131820643;
    public final static int dlg_account_name_quotes = 2131820732;
    public final static int select_addressbook = 2131820997;
    public final static int multiselect_activity_edit_color = 2131820878;
    public final static int ssl_sha1_fingerprint = 2131821081;
    public final static int multiselect_activity_edit_name = 2131820879;
    public final static int jb_bug_workaround_app_name = 2131820807;
    public final static int org_dmfs_android_deviceutils_salt = 2131820949;
    public final static int next_step_description_edit_account_settings = 2131820887;
    public final static int jb_bug_workaround_app = 2131820806;
    public final static int password_query_dlg_wait = 2131820961;
    public final static int next_step_title_import_contacts = 2131820892;
    public final static int password_query_dlg_internal_error = 2131820959;
    public final static int bug_report_recipient = 2131820645;
    public final static int dlg_account_name_empty = 2131820731;
    public final static int dlg_login_error = 2131820738;
    public final static int jobs_progress = 2131820810;
    public final static int next_step_action_import_contacts = 2131820884;
    /**
     * 2131820891 falls between next_step_description_import_contacts at 2131820888 and
     * next_step_title_import_contacts at 2131820892, which shows again that position in this tail
     * says nothing about the value.
     */
    public final static int next_step_title_edit_account_settings = 2131820891;

}
