/*
 * Holds int identifiers for string resources as public static final fields, one per name, with no
 * methods or behavior. Most fields are initialized in place with literals, so they are
 * compile-time constants that javac copies into any class reading them. Four are blank finals
 * given their values in the static block at the end, so readers fetch them from this class at run
 * time, after it has initialized. The values rise in declaration order and none repeats, so each
 * value maps back to one name.
 */
package com.taltevel.android.core;

/**
 * Just a list of all string resource Ids.
 */
public final class StringResourceIds {

    /**
     * Like every field initialized in place here, this is a compile-time constant: classes that
     * read it get the literal copied in when they are compiled, so changing a value here affects
     * other classes only after they are recompiled. Such constants can also serve as switch case
     * labels and annotation element values.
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

    public static final int abc_toolbar_collapse_description = 2131820570;

    public static final int about = 2131820571;

    public static final int account_created = 2131820573;

    public static final int account_image = 2131820574;

    public static final int account_loading = 2131820575;

    public static final int account_name = 2131820576;

    public static final int account_name_auto_domain = 2131820577;

    public static final int account_name_back = 2131820578;

    public static final int account_name_finish = 2131820579;

    public static final int account_name_local = 2131820580;

    public static final int account_name_text = 2131820581;

    public static final int account_read_only = 2131820582;

    public static final int account_read_only_message = 2131820583;

    public static final int account_security_key_fragment = 2131820584;

    public static final int account_settings_action = 2131820585;

    public static final int account_settings_title = 2131820586;

    public static final int account_setup_options = 2131820587;

    public static final int account_setup_sign_up = 2131820588;

    /**
     * Blank final: its value comes from the static block at the end, so it is not a compile-time
     * constant. Other classes read it at run time, which triggers this class's initialization the
     * first time, and it cannot appear as a switch case label or annotation value. The value it
     * receives, 2131820589, sits between its neighbors 2131820588 and 2131820590, so the list
     * keeps its rising order.
     */
    public static final int account_type;

    /**
     * Follows account_type directly in value, 2131820590 against 2131820589.
     */
    public static final int account_type_local = 2131820590;

    public static final int accountmanagement = 2131820591;

    public static final int accounts = 2131820592;

    public static final int action_settings = 2131820597;

    public static final int activity_account_selection_label = 2131820598;

    public static final int add_apple_default_alarms = 2131820616;

    public static final int add_apple_default_alarms_summary = 2131820617;

    public static final int addressbook_account_type = 2131820618;

    public static final int addressbook_authority = 2131820619;

    public static final int addressbook_label = 2131820620;

    public static final int advanced_options = 2131820621;

    public static final int allow_accept_certificate = 2131820622;

    public static final int and = 2131820623;

    public static final int app_name = 2131820624;

    public static final int app_on_sd_warning_confirm = 2131820625;

    public static final int app_on_sd_warning_dont_show_again = 2131820626;

    public static final int app_on_sd_warning_message = 2131820627;

    public static final int app_on_sd_warning_ticker = 2131820628;

    public static final int app_on_sd_warning_title = 2131820629;

    public static final int appbar_scrolling_view_behavior = 2131820630;

    public static final int application_id = 2131820631;

    public static final int attachment_size_bytes = 2131820632;

    public static final int attachment_size_kbytes = 2131820633;

    public static final int attachment_size_mbytes = 2131820634;

    public static final int attachments_title = 2131820635;

    public static final int authenticate = 2131820636;

    public static final int authentication_error = 2131820637;

    public static final int authorization_failed = 2131820638;

    public static final int authorization_failed_with_error = 2131820639;

    public static final int auto_account_name = 2131820640;

    public static final int back = 2131820641;

    public static final int bottom_sheet_behavior = 2131820642;

    public static final int bug_notification_enable = 2131820643;

    public static final int bug_notification_enable_summary = 2131820644;

    public static final int bug_report_recipient = 2131820645;

    public static final int calendar_url = 2131820648;

    public static final int cancel = 2131820649;

    public static final int certificate_error_connection_failed = 2131820652;

    public static final int character_counter_content_description = 2131820653;

    public static final int character_counter_overflowed_content_description = 2131820654;

    public static final int character_counter_pattern = 2131820655;

    public static final int chip_text = 2131820656;

    public static final int chooser_send_bug_report = 2131820657;

    public static final int clear_text_end_icon_content_description = 2131820662;

    public static final int common_google_play_services_enable_button = 2131820663;

    public static final int common_google_play_services_enable_text = 2131820664;

    public static final int common_google_play_services_enable_title = 2131820665;

    public static final int common_google_play_services_install_button = 2131820666;

    public static final int common_google_play_services_install_text = 2131820667;

    public static final int common_google_play_services_install_title = 2131820668;

    public static final int common_google_play_services_notification_channel_name = 2131820669;

    public static final int common_google_play_services_notification_ticker = 2131820670;

    public static final int common_google_play_services_unknown_issue = 2131820671;

    public static final int common_google_play_services_unsupported_text = 2131820672;

    public static final int common_google_play_services_update_button = 2131820673;

    public static final int common_google_play_services_update_text = 2131820674;

    public static final int common_google_play_services_update_title = 2131820675;

    public static final int common_google_play_services_updating_text = 2131820676;

    public static final int common_google_play_services_wear_update_text = 2131820677;

    public static final int common_open_on_phone = 2131820678;

    public static final int common_signin_button_text = 2131820679;

    public static final int common_signin_button_text_long = 2131820680;

    public static final int connection_error = 2131820684;

    public static final int connection_error_message = 2131820685;

    public static final int contact_list_item_image = 2131820686;

    public static final int copy_selected_contacts = 2131820687;

    public static final int could_not_launch_activity = 2131820688;

    public static final int could_not_send_bug_report = 2131820689;

    public static final int create_account_message = 2131820690;

    public static final int create_new_account = 2131820691;

    public static final int create_separate_account = 2131820692;

    public static final int date_format = 2131820708;

    public static final int debug_options = 2131820709;

    public static final int debug_options_log_files = 2131820710;

    public static final int debug_options_log_to_file = 2131820711;

    public static final int debug_options_log_to_file_summary = 2131820712;

    public static final int debug_options_summary = 2131820713;

    public static final int default_account_name = 2131820714;

    public static final int default_conflict_policy = 2131820715;

    public static final int default_convergence_workaround = 2131820716;

    public static final int default_date_format = 2131820717;

    public static final int default_enable_push = 2131820718;

    public static final int default_proxy_type = 2131820719;

    /**
     * Blank final assigned 2131820720 in the static block, between default_proxy_type at
     * 2131820719 and default_sync_interval at 2131820721. As with account_type, it is read at run
     * time and cannot serve as a constant expression.
     */
    public static final int default_socket_timeout;

    /**
     * Blank final assigned 2131820721 in the static block, just below
     * default_sync_interval_subscriptions at 2131820722. Code that needs a compile-time constant,
     * such as a switch case label, cannot use this field.
     */
    public static final int default_sync_interval;

    /**
     * Initialized in place, unlike default_sync_interval just above it, so this one is inlined
     * into callers.
     */
    public static final int default_sync_interval_subscriptions = 2131820722;

    public static final int default_user_agent = 2131820723;

    public static final int destination_account = 2131820724;

    public static final int device_workarounds = 2131820725;

    public static final int device_workarounds_summary = 2131820726;

    public static final int dialog_close = 2131820727;

    public static final int dialog_hide = 2131820728;

    public static final int dismiss = 2131820729;

    public static final int dlg_account_exists = 2131820730;

    public static final int dlg_account_name_empty = 2131820731;

    public static final int dlg_account_name_quotes = 2131820732;

    public static final int dlg_account_rw_warn = 2131820733;

    public static final int dlg_caldav_error = 2131820734;

    public static final int dlg_carddav_error = 2131820735;

    public static final int dlg_error = 2131820736;

    public static final int dlg_invalid_address = 2131820737;

    public static final int dlg_login_error = 2131820738;

    public static final int dlg_login_error_icloud = 2131820739;

    public static final int dlg_network_error = 2131820740;

    public static final int dlg_ssl_error = 2131820741;

    public static final int dlg_wait_for_verification = 2131820742;

    public static final int dlg_warning = 2131820743;

    public static final int dlg_webcal_error = 2131820744;

    public static final int done = 2131820745;

    public static final int dont_show_this_bug_again = 2131820746;

    public static final int edit_calendars_activity_hint = 2131820747;

    public static final int edit_calendars_remote_color = 2131820748;

    public static final int edit_calendars_remote_name = 2131820749;

    public static final int edit_calendars_remove_calendar = 2131820750;

    public static final int edit_calendars_wait_loading = 2131820751;

    public static final int email_text = 2131820752;

    public static final int enable_push = 2131820753;

    public static final int enable_push_summary = 2131820754;

    public static final int enable_sync = 2131820755;

    public static final int enforce_dtend = 2131820756;

    public static final int enforce_dtend_summary = 2131820757;

    public static final int error_could_not_find_server_name = 2131820758;

    public static final int error_icon_content_description = 2131820759;

    public static final int error_invalid_address = 2131820760;

    public static final int error_invalid_input = 2131820761;

    public static final int experimental_features = 2131820762;

    public static final int exposed_dropdown_menu_content_description = 2131820763;

    public static final int fab_transformation_scrim_behavior = 2131820764;

    public static final int fab_transformation_sheet_behavior = 2131820765;

    public static final int fix_event_state = 2131820766;

    public static final int fix_event_state_summary = 2131820767;

    public static final int force_account_read_only = 2131820772;

    public static final int gcm_fallback_notification_channel_label = 2131820773;

    public static final int get_help = 2131820777;

    public static final int get_help_summary = 2131820778;

    public static final int get_help_url = 2131820779;

    public static final int global_options = 2131820780;

    public static final int global_settings = 2131820781;

    public static final int go_to_accounts = 2131820782;

    public static final int grant = 2131820783;

    public static final int group_type = 2131820784;

    public static final int group_type_apple = 2131820785;

    public static final int group_type_categories = 2131820786;

    public static final int group_type_default_value = 2131820787;

    public static final int group_type_vcard4 = 2131820788;

    public static final int group_type_vlist = 2131820789;

    public static final int header_last_synced = 2131820790;

    public static final int header_syncing = 2131820791;

    public static final int hide_bottom_view_on_scroll_behavior = 2131820792;

    public static final int high_frequency_sync_warning = 2131820793;

    public static final int honour_background_data = 2131820794;

    public static final int honour_background_data_default = 2131820795;

    public static final int icon_content_description = 2131820796;

    public static final int import_contacts = 2131820797;

    public static final int input_name_hint = 2131820799;

    public static final int input_name_message = 2131820800;

    public static final int input_name_title = 2131820801;

    public static final int item_view_role_description = 2131820802;

    public static final int jb_bug_message = 2131820803;

    public static final int jb_bug_ticker = 2131820804;

    public static final int jb_bug_title = 2131820805;

    public static final int jb_bug_workaround_app = 2131820806;

    public static final int jb_bug_workaround_app_name = 2131820807;

    public static final int jobs_completed = 2131820808;

    public static final int jobs_completed_update = 2131820809;

    public static final int jobs_progress = 2131820810;

    public static final int kitkat_bug_message = 2131820811;

    public static final int kitkat_bug_title = 2131820812;

    public static final int legal_notice = 2131820813;

    public static final int login_ok = 2131820814;

    public static final int login_title = 2131820815;

    public static final int login_title_generic = 2131820816;

    /**
     * Blank final assigned 2131820817 in the static block, between login_title_generic at
     * 2131820816 and long_term_sync_interval at 2131820818. It is the last of the four fields set
     * outside their declarations.
     */
    public static final int long_term_default_sync_interval;

    public static final int long_term_sync_interval = 2131820818;

    public static final int long_term_sync_range = 2131820819;

    public static final int long_term_sync_range_enable = 2131820820;

    public static final int long_term_sync_range_everything = 2131820821;

    public static final int long_term_sync_range_future = 2131820822;

    public static final int long_term_sync_range_future_default = 2131820823;

    public static final int long_term_sync_range_past = 2131820824;

    public static final int long_term_sync_range_past_default = 2131820825;

    public static final int long_term_sync_requested = 2131820826;

    public static final int manage_accounts = 2131820827;

    public static final int material_slider_range_end = 2131820828;

    public static final int material_slider_range_start = 2131820829;

    public static final int menu_open_account = 2131820832;

    public static final int menu_select_all_contacts = 2131820834;

    public static final int menu_sync_all_now = 2131820837;

    public static final int menu_unselect_all_contacts = 2131820840;

    public static final int merge_contacts = 2131820841;

    public static final int move_contacts = 2131820842;

    public static final int mtrl_badge_numberless_content_description = 2131820843;

    public static final int mtrl_chip_close_icon_content_description = 2131820844;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131820845;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131820846;

    public static final int mtrl_picker_a11y_next_month = 2131820847;

    public static final int mtrl_picker_a11y_prev_month = 2131820848;

    public static final int mtrl_picker_announce_current_selection = 2131820849;

    public static final int mtrl_picker_cancel = 2131820850;

    public static final int mtrl_picker_confirm = 2131820851;

    public static final int mtrl_picker_date_header_selected = 2131820852;

    public static final int mtrl_picker_date_header_title = 2131820853;

    public static final int mtrl_picker_date_header_unselected = 2131820854;

    public static final int mtrl_picker_day_of_week_column_header = 2131820855;

    public static final int mtrl_picker_invalid_format = 2131820856;

    public static final int mtrl_picker_invalid_format_example = 2131820857;

    public static final int mtrl_picker_invalid_format_use = 2131820858;

    public static final int mtrl_picker_invalid_range = 2131820859;

    public static final int mtrl_picker_navigate_to_year_description = 2131820860;

    public static final int mtrl_picker_out_of_range = 2131820861;

    public static final int mtrl_picker_range_header_only_end_selected = 2131820862;

    public static final int mtrl_picker_range_header_only_start_selected = 2131820863;

    public static final int mtrl_picker_range_header_selected = 2131820864;

    public static final int mtrl_picker_range_header_title = 2131820865;

    public static final int mtrl_picker_range_header_unselected = 2131820866;

    public static final int mtrl_picker_save = 2131820867;

    public static final int mtrl_picker_text_input_date_hint = 2131820868;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820869;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820870;

    public static final int mtrl_picker_text_input_day_abbr = 2131820871;

    public static final int mtrl_picker_text_input_month_abbr = 2131820872;

    public static final int mtrl_picker_text_input_year_abbr = 2131820873;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820874;

    public static final int mtrl_picker_toggle_to_day_selection = 2131820875;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820876;

    public static final int mtrl_picker_toggle_to_year_selection = 2131820877;

    public static final int multiselect_activity_edit_color = 2131820878;

    public static final int multiselect_activity_edit_name = 2131820879;

    public static final int multiselect_activity_pick_color = 2131820880;

    public static final int need_help = 2131820881;

    public static final int next = 2131820882;

    public static final int next_step_action_edit_account_settings = 2131820883;

    public static final int next_step_action_import_contacts = 2131820884;

    public static final int next_step_action_install_task_app = 2131820885;

    public static final int next_step_action_install_workaround_app = 2131820886;

    public static final int next_step_description_edit_account_settings = 2131820887;

    public static final int next_step_description_import_contacts = 2131820888;

    public static final int next_step_message_calendar_selection = 2131820889;

    public static final int next_step_title_calendar_selection = 2131820890;

    public static final int next_step_title_edit_account_settings = 2131820891;

    public static final int next_step_title_import_contacts = 2131820892;

    public static final int next_step_title_install_task_app = 2131820893;

    public static final int next_step_title_install_workaround_app = 2131820894;

    public static final int next_steps = 2131820895;

    public static final int next_steps_congrats = 2131820896;

    public static final int next_steps_message = 2131820897;

    public static final int notification_certificate_error = 2131820904;

    public static final int oops_that_should_not_happen = 2131820912;

    public static final int org_dmfs_addressbook_provider_label = 2131820944;

    public static final int org_dmfs_android_authenticator_authtoken_label_anonymous = 2131820945;

    public static final int org_dmfs_android_authenticator_authtoken_label_password = 2131820946;

    public static final int org_dmfs_android_authenticator_oauth2_service_details_provider = 2131820947;

    public static final int org_dmfs_android_authenticator_obfuscater_provider = 2131820948;

    public static final int org_dmfs_android_deviceutils_salt = 2131820949;

    public static final int org_dmfs_colorpicker_pick_a_color = 2131820950;

    public static final int override_photos = 2131820951;

    public static final int paranoid_tls = 2131820952;

    public static final int paranoid_tls_summary = 2131820953;

    public static final int password = 2131820954;

    public static final int password_hint = 2131820955;

    public static final int password_query_activity_message = 2131820956;

    public static final int password_query_activity_password_hint = 2131820957;

    public static final int password_query_dlg_authentication_failed = 2131820958;

    public static final int password_query_dlg_internal_error = 2131820959;

    public static final int password_query_dlg_network_error = 2131820960;

    public static final int password_query_dlg_wait = 2131820961;

    public static final int password_query_toast_success = 2131820962;

    public static final int password_toggle_content_description = 2131820963;

    public static final int path_password_eye = 2131820964;

    public static final int path_password_eye_mask_strike_through = 2131820965;

    public static final int path_password_eye_mask_visible = 2131820966;

    public static final int path_password_strike_through = 2131820967;

    public static final int permission_description_read_tasks = 2131820968;

    public static final int permission_description_write_tasks = 2131820969;

    public static final int permission_read_tasks = 2131820970;

    public static final int permission_required = 2131820971;

    public static final int permission_write_tasks = 2131820972;

    public static final int privacy_policy = 2131820978;

    public static final int progress_view_destination = 2131820979;

    public static final int progress_view_sources = 2131820980;

    public static final int progress_waiting = 2131820981;

    public static final int proxy_host = 2131820982;

    public static final int proxy_host_summary = 2131820983;

    public static final int proxy_type = 2131820984;

    public static final int remove_0_alarms = 2131820987;

    public static final int remove_0_alarms_summary = 2131820988;

    public static final int remove_account = 2131820989;

    public static final int remove_account_query = 2131820990;

    public static final int remove_account_title = 2131820991;

    public static final int report_broken_events = 2131820992;

    public static final int report_broken_events_summary = 2131820993;

    public static final int report_connection_timeouts = 2131820994;

    public static final int report_connection_timeouts_summary = 2131820995;

    public static final int search_menu_title = 2131820996;

    public static final int select_addressbook = 2131820997;

    public static final int select_all = 2131820998;

    public static final int select_calendar = 2131820999;

    public static final int select_destination_account = 2131821000;

    public static final int select_source_account = 2131821001;

    public static final int select_source_accounts = 2131821002;

    public static final int send_bug_report = 2131821003;

    public static final int server_error = 2131821004;

    public static final int server_error_message = 2131821005;

    public static final int server_hint = 2131821006;

    public static final int server_or_url = 2131821007;

    public static final int server_url = 2131821008;

    public static final int server_workarounds = 2131821009;

    public static final int set_up_account_on_xxx = 2131821010;

    public static final int set_up_xxx_account = 2131821011;

    public static final int setting_label_color = 2131821012;

    public static final int setting_label_sync = 2131821013;

    public static final int setting_label_visible = 2131821014;

    public static final int settings = 2131821015;

    public static final int setup_scan_nested_calendars = 2131821016;

    public static final int setup_scan_nested_calendars_summary = 2131821017;

    public static final int setup_scan_subfolders = 2131821018;

    public static final int setup_scan_subfolders_summary = 2131821019;

    public static final int show_log = 2131821021;

    public static final int single_addressbook_account = 2131821022;

    public static final int smoothsetup_app_specific_password_inserted = 2131821023;

    public static final int smoothsetup_button_choose_provider = 2131821024;

    public static final int smoothsetup_button_close = 2131821025;

    public static final int smoothsetup_button_copy_app_specific_password = 2131821026;

    public static final int smoothsetup_button_grant_permission = 2131821027;

    public static final int smoothsetup_button_login_next = 2131821028;

    public static final int smoothsetup_button_manual_setup = 2131821029;

    public static final int smoothsetup_button_other_provider = 2131821030;

    public static final int smoothsetup_button_retry_now = 2131821031;

    public static final int smoothsetup_button_sign_in = 2131821032;

    public static final int smoothsetup_create_app_specific_password = 2131821033;

    public static final int smoothsetup_default_login_hint = 2131821034;

    public static final int smoothsetup_enter_your_provider_data = 2131821035;

    public static final int smoothsetup_error_authentication = 2131821036;

    public static final int smoothsetup_error_load_provider = 2131821037;

    public static final int smoothsetup_error_network = 2131821038;

    public static final int smoothsetup_forgot_password = 2131821039;

    public static final int smoothsetup_hint_password = 2131821040;

    public static final int smoothsetup_hostname_or_address = 2131821041;

    public static final int smoothsetup_manual_login_hint = 2131821042;

    public static final int smoothsetup_message_auth_completed = 2131821043;

    public static final int smoothsetup_message_authentication_failure = 2131821044;

    public static final int smoothsetup_message_please_wait = 2131821045;

    public static final int smoothsetup_message_setup_completed = 2131821046;

    public static final int smoothsetup_privacy_policy = 2131821047;

    public static final int smoothsetup_prompt_enter_app_specific_password = 2131821048;

    public static final int smoothsetup_prompt_enter_password = 2131821049;

    public static final int smoothsetup_prompt_enter_password_or_app_specific_password = 2131821050;

    public static final int smoothsetup_prompt_login = 2131821051;

    public static final int smoothsetup_prompt_login_at_provider = 2131821052;

    public static final int smoothsetup_provider_service = 2131821053;

    public static final int smoothsetup_sign_up_now = 2131821054;

    public static final int smoothsetup_snackbar_found_app_specific_password = 2131821055;

    public static final int smoothsetup_terms_and_conditions = 2131821056;

    public static final int smoothsetup_wizard_title_authenticating = 2131821057;

    public static final int smoothsetup_wizard_title_authentication_error = 2131821058;

    public static final int smoothsetup_wizard_title_choose_provider = 2131821059;

    public static final int smoothsetup_wizard_title_completing_setup = 2131821060;

    public static final int smoothsetup_wizard_title_enter_password = 2131821061;

    public static final int smoothsetup_wizard_title_error = 2131821062;

    public static final int smoothsetup_wizard_title_loading = 2131821063;

    public static final int smoothsetup_wizard_title_login = 2131821064;

    public static final int smoothsetup_wizard_title_provider_login = 2131821065;

    public static final int smoothsetup_wizard_title_setup_completed = 2131821066;

    public static final int taltevel_account_label = 2131821067;

    public static final int taltevel_app_name = 2131821068;

    public static final int taltevel_manual_setup = 2131821069;

    public static final int taltevel_notification_category_sync_errors = 2131821070;

    public static final int snackbar_message_auto_sync_disabled = 2131821072;

    public static final int snackbar_message_auto_sync_enabled = 2131821073;

    public static final int snackbar_option_auto_sync_enable = 2131821074;

    public static final int socket_timeout_title = 2131821075;

    public static final int source_account = 2131821076;

    public static final int ssl_client_certificate = 2131821077;

    public static final int ssl_client_certificate_none = 2131821078;

    public static final int ssl_issuer = 2131821079;

    public static final int ssl_select_client_certificate = 2131821080;

    public static final int ssl_sha1_fingerprint = 2131821081;

    public static final int ssl_subject = 2131821082;

    public static final int start_copy = 2131821083;

    public static final int status_bar_notification_info_overflow = 2131821084;

    public static final int subscriptions = 2131821090;

    public static final int sync_attendees = 2131821091;

    public static final int sync_attendees_default = 2131821092;

    public static final int sync_attendees_summary = 2131821093;

    public static final int sync_auto = 2131821094;

    public static final int sync_calendar_colors_and_names_default = 2131821095;

    public static final int sync_calendars = 2131821096;

    public static final int sync_color_and_name = 2131821097;

    public static final int sync_color_and_name_summary = 2131821098;

    public static final int sync_conflict_policy = 2131821099;

    public static final int sync_conflict_resolution = 2131821100;

    public static final int sync_connections = 2131821101;

    public static final int sync_contacts = 2131821102;

    public static final int sync_direction = 2131821103;

    public static final int sync_disabled = 2131821104;

    public static final int sync_disabled_description = 2131821105;

    public static final int sync_enabled = 2131821106;

    public static final int sync_features = 2131821107;

    public static final int sync_im = 2131821108;

    public static final int sync_im_summary = 2131821109;

    public static final int sync_interval = 2131821110;

    public static final int sync_on_display_on = 2131821111;

    public static final int sync_on_display_on_summary = 2131821112;

    public static final int sync_over_3G = 2131821113;

    public static final int sync_over_4G = 2131821114;

    public static final int sync_over_BT = 2131821115;

    public static final int sync_over_CDMA = 2131821116;

    public static final int sync_over_EDGE = 2131821117;

    public static final int sync_over_GPRS = 2131821118;

    public static final int sync_over_LAN = 2131821119;

    public static final int sync_over_WIMAX = 2131821120;

    public static final int sync_over_WLAN = 2131821121;

    public static final int sync_over_cell = 2131821122;

    public static final int sync_over_other = 2131821123;

    public static final int sync_phonetic_names = 2131821124;

    public static final int sync_phonetic_names_summary = 2131821125;

    public static final int sync_range = 2131821126;

    public static final int sync_range_everything = 2131821127;

    public static final int sync_range_everything_summary = 2131821128;

    public static final int sync_range_future = 2131821129;

    public static final int sync_range_future_default = 2131821130;

    public static final int sync_range_past = 2131821131;

    public static final int sync_range_past_default = 2131821132;

    public static final int sync_read_only = 2131821133;

    public static final int sync_read_only_summary = 2131821134;

    public static final int sync_relations = 2131821135;

    public static final int sync_relations_summary = 2131821136;

    public static final int sync_selected_accounts = 2131821137;

    public static final int sync_settings_fake_ios_user_agent = 2131821138;

    public static final int sync_settings_fake_ios_user_agent_summary = 2131821139;

    public static final int sync_settings_for = 2131821140;

    public static final int sync_settings_select_calendars = 2131821141;

    public static final int sync_settings_server = 2131821142;

    public static final int sync_settings_update_password = 2131821143;

    public static final int sync_settings_use_preemptive_authentication = 2131821144;

    public static final int sync_settings_use_preemptive_authentication_summary = 2131821145;

    public static final int sync_strict_read_only = 2131821146;

    public static final int sync_strict_read_only_summary = 2131821147;

    public static final int sync_tasks = 2131821148;

    public static final int task_app_info_message = 2131821151;

    public static final int task_app_info_ticker = 2131821152;

    public static final int task_app_info_title = 2131821153;

    public static final int task_app_uri = 2131821154;

    public static final int thanks_for_the_warning = 2131821221;

    public static final int title = 2131821222;

    public static final int title_activity_display_progress = 2131821223;

    public static final int title_progress_notification = 2131821225;

    public static final int toast_no_color_picker = 2131821228;

    public static final int toast_select_account = 2131821229;

    public static final int toast_select_at_least_one_account = 2131821230;

    public static final int toast_syncing_account_x = 2131821231;

    public static final int touch_to_read_more = 2131821237;

    public static final int trial_period = 2131821238;

    public static final int trigger_long_term_sync = 2131821239;

    public static final int trusted_cert = 2131821240;

    public static final int unselect_all = 2131821241;

    public static final int use_compat_sync_method = 2131821242;

    public static final int use_compat_sync_method_summary = 2131821243;

    public static final int use_ssl = 2131821244;

    public static final int username = 2131821245;

    public static final int username_hint = 2131821246;

    public static final int verify_server_name = 2131821247;

    public static final int verify_tag = 2131821248;

    public static final int verify_tag_ns = 2131821249;

    public static final int verify_tag_verifier = 2131821250;

    public static final int wizard_account_read_only = 2131821252;

    public static final int wizard_check_header = 2131821253;

    public static final int wizard_preemptive_auth = 2131821254;

    public static final int wizard_select_all_calendars = 2131821255;

    /**
     * Largest value in the list. All four values set in the static block below fall inside the
     * range these in-place constants span.
     */
    public static final int wizard_sync_all_calendars = 2131821256;

    // assigned at class initialization, so these are not compile-time constants
    static {
        // Java requires each blank final to be assigned exactly once before class initialization
        // completes, so removing any of these lines, or assigning one twice, fails to compile.
        // None of the four reads another, so their order within the block does not matter.
        account_type = 2131820589;
        // Keeps this field one below default_sync_interval, preserving the rising order of the
        // declarations.
        default_socket_timeout = 2131820720;
        // One above default_socket_timeout and one below default_sync_interval_subscriptions,
        // which is declared with a literal.
        default_sync_interval = 2131820721;
        // Fills the value between login_title_generic and long_term_sync_interval. A value that
        // repeated another field's would break the one-name-per-value rule the rest of the list
        // keeps.
        long_term_default_sync_interval = 2131820817;
    }

}
