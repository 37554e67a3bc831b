/*
 * Holds integer identifiers for views and related resources as public static final fields, listed
 * in name order with values that rise in step. Most get their value where they are declared. The
 * rest are blank finals that the static block at the end sets once, during class initialization.
 * Both kinds read the same at run time. Only the inline ones are compile-time constants, which
 * other classes copy into their own code and may use as switch case labels or annotation values.
 */
package org.dmfs.caldav.lib;

/**
 * IDs for the resource identifiers in view XMLs.
 */
public final class ViewIds
{

    public static final int BOTTOM_END = 2131296257;

    public static final int BOTTOM_START = 2131296258;

    public static final int TOP_END = 2131296264;

    public static final int TOP_START = 2131296265;

    /**
     * A blank final whose value comes from the static block, so unlike about_text below it is no
     * compile-time constant and cannot be a case label.
     */
    public static final int about;

    public static final int about_text = 2131296267;

    public static final int accessibility_action_clickable_span = 2131296268;

    public static final int accessibility_custom_action_0 = 2131296269;

    public static final int accessibility_custom_action_1 = 2131296270;

    /**
     * Names sort as text, so the _10 field follows _1 and takes the next value: 2131296270 for _1,
     * then 2131296271 here, with _2 further down.
     */
    public static final int accessibility_custom_action_10 = 2131296271;

    public static final int accessibility_custom_action_11 = 2131296272;

    public static final int accessibility_custom_action_12 = 2131296273;

    public static final int accessibility_custom_action_13 = 2131296274;

    public static final int accessibility_custom_action_14 = 2131296275;

    public static final int accessibility_custom_action_15 = 2131296276;

    public static final int accessibility_custom_action_16 = 2131296277;

    public static final int accessibility_custom_action_17 = 2131296278;

    public static final int accessibility_custom_action_18 = 2131296279;

    public static final int accessibility_custom_action_19 = 2131296280;

    public static final int accessibility_custom_action_2 = 2131296281;

    public static final int accessibility_custom_action_20 = 2131296282;

    public static final int accessibility_custom_action_21 = 2131296283;

    public static final int accessibility_custom_action_22 = 2131296284;

    public static final int accessibility_custom_action_23 = 2131296285;

    public static final int accessibility_custom_action_24 = 2131296286;

    public static final int accessibility_custom_action_25 = 2131296287;

    public static final int accessibility_custom_action_26 = 2131296288;

    public static final int accessibility_custom_action_27 = 2131296289;

    public static final int accessibility_custom_action_28 = 2131296290;

    public static final int accessibility_custom_action_29 = 2131296291;

    public static final int accessibility_custom_action_3 = 2131296292;

    public static final int accessibility_custom_action_30 = 2131296293;

    public static final int accessibility_custom_action_31 = 2131296294;

    public static final int accessibility_custom_action_4 = 2131296295;

    public static final int accessibility_custom_action_5 = 2131296296;

    public static final int accessibility_custom_action_6 = 2131296297;

    public static final int accessibility_custom_action_7 = 2131296298;

    public static final int accessibility_custom_action_8 = 2131296299;

    public static final int accessibility_custom_action_9 = 2131296300;

    public static final int account_list_container = 2131296301;

    /**
     * Not initialized here; the static block assigns it, so other classes read it from ViewIds at
     * run time instead of copying a constant.
     */
    public static final int account_name;

    public static final int account_selection_list = 2131296303;

    /**
     * Another blank final filled in by the static block, so it is not usable where Java requires a
     * constant expression.
     */
    public static final int account_setup_options;

    public static final int account_type = 2131296305;

    public static final int action0 = 2131296306;

    public static final int action_bar = 2131296308;

    public static final int action_bar_activity_content = 2131296309;

    public static final int action_bar_container = 2131296310;

    public static final int action_bar_root = 2131296311;

    public static final int action_bar_spinner = 2131296312;

    public static final int action_bar_subtitle = 2131296313;

    public static final int action_bar_title = 2131296314;

    public static final int action_container = 2131296315;

    public static final int action_context_bar = 2131296316;

    public static final int action_divider = 2131296317;

    public static final int action_image = 2131296318;

    public static final int action_menu_divider = 2131296319;

    public static final int action_menu_presenter = 2131296320;

    public static final int action_mode_bar = 2131296321;

    public static final int action_mode_bar_stub = 2131296322;

    public static final int action_mode_close_button = 2131296323;

    public static final int action_open_account = 2131296324;

    public static final int action_select_all_contacts = 2131296325;

    public static final int action_settings = 2131296326;

    public static final int action_sync_all_now = 2131296327;

    public static final int action_text = 2131296328;

    public static final int action_unselect_all_contacts = 2131296329;

    public static final int actions = 2131296330;

    public static final int activity_chooser_view_content = 2131296331;

    public static final int add = 2131296332;

    public static final int adjust_height = 2131296335;

    public static final int adjust_width = 2131296336;

    public static final int advanced_content = 2131296337;

    public static final int alertTitle = 2131296338;

    public static final int always = 2131296340;

    public static final int appbar = 2131296341;

    public static final int async = 2131296342;

    /**
     * Assigned in the static block, not inline, so reading it from another class first triggers
     * ViewIds' class initialization.
     */
    public static final int attachment_list_fragment;

    /**
     * A blank final like the one above; its value sits in the static block rather than on this
     * line.
     */
    public static final int authenticate;

    public static final int auto = 2131296345;

    public static final int back_button = 2131296346;

    public static final int beginning = 2131296347;

    public static final int blocking = 2131296348;

    public static final int bottom = 2131296350;

    public static final int browser_actions_header_text = 2131296351;

    public static final int browser_actions_menu_item_icon = 2131296352;

    public static final int browser_actions_menu_item_text = 2131296353;

    public static final int browser_actions_menu_items = 2131296354;

    public static final int browser_actions_menu_view = 2131296355;

    public static final int btn_cancel = 2131296356;

    /**
     * Set by the static block, so a switch over view IDs cannot name this field in a case label.
     */
    public static final int btn_need_help;

    public static final int btn_ok = 2131296358;

    public static final int btn_send_report = 2131296359;

    /**
     * A blank final assigned in the static block; the same no-constant rules apply as for the
     * other blank finals.
     */
    public static final int btn_settings;

    /**
     * Set in the static block together with btn_settings; neither is a compile-time constant.
     */
    public static final int btn_sign_up;

    public static final int button = 2131296362;

    public static final int button2 = 2131296363;

    public static final int buttonArea = 2131296364;

    public static final int buttonPanel = 2131296365;

    public static final int button_cancel = 2131296369;

    public static final int button_launch_automatic_configuration = 2131296370;

    public static final int button_launch_manual_configuration = 2131296371;

    public static final int button_next = 2131296372;

    public static final int button_ok = 2131296373;

    public static final int cancel_action = 2131296375;

    public static final int cancel_button = 2131296376;

    public static final int cb_dont_show_again = 2131296377;

    public static final int center = 2131296378;

    public static final int check_advanced_options = 2131296381;

    public static final int checkbox = 2131296382;

    public static final int checked = 2131296383;

    public static final int chip = 2131296386;

    public static final int chip1 = 2131296387;

    public static final int chip2 = 2131296388;

    public static final int chip3 = 2131296389;

    public static final int chip_group = 2131296390;

    public static final int chronometer = 2131296391;

    public static final int clear_text = 2131296392;

    /**
     * A blank final with its value in the static block, so it is read at run time wherever it is
     * used.
     */
    public static final int client_certificate_header;

    public static final int collapseActionView = 2131296396;

    public static final int collapsing_toolbar = 2131296397;

    public static final int color = 2131296398;

    public static final int color_preview = 2131296400;

    public static final int confirm_button = 2131296406;

    public static final int contact_item = 2131296407;

    public static final int container = 2131296408;

    public static final int content = 2131296409;

    public static final int contentPanel = 2131296410;

    public static final int coordinator = 2131296411;

    public static final int custom = 2131296413;

    public static final int customPanel = 2131296414;

    public static final int cut = 2131296415;

    public static final int dark = 2131296416;

    public static final int date_picker_actions = 2131296417;

    public static final int decor_content_parent = 2131296418;

    public static final int default_activity_button = 2131296419;

    public static final int design_bottom_sheet = 2131296422;

    public static final int design_menu_item_action_area = 2131296423;

    public static final int design_menu_item_action_area_stub = 2131296424;

    public static final int design_menu_item_text = 2131296425;

    public static final int design_navigation_view = 2131296426;

    public static final int dialog_button = 2131296427;

    public static final int disableHome = 2131296428;

    public static final int done = 2131296430;

    public static final int dropdown_menu = 2131296432;

    public static final int editText1 = 2131296433;

    public static final int edit_name = 2131296434;

    public static final int edit_query = 2131296435;

    public static final int end = 2131296440;

    public static final int end_padder = 2131296441;

    public static final int entity_list_fragment = 2131296444;

    public static final int expand_activities_button = 2131296447;

    public static final int expanded_menu = 2131296448;

    public static final int fade = 2131296449;

    public static final int fill = 2131296450;

    public static final int filled = 2131296453;

    public static final int fixed = 2131296455;

    public static final int floating = 2131296459;

    public static final int forever = 2131296461;

    public static final int fragment_container = 2131296462;

    public static final int ghost_view = 2131296463;

    public static final int ghost_view_holder = 2131296464;

    public static final int gone = 2131296465;

    public static final int group_divider = 2131296466;

    public static final int hline = 2131296471;

    public static final int home = 2131296472;

    public static final int homeAsUp = 2131296473;

    public static final int icon = 2131296474;

    public static final int icon_group = 2131296475;

    public static final int icon_only = 2131296476;

    public static final int ifRoom = 2131296477;

    public static final int image = 2131296478;

    public static final int info = 2131296479;

    public static final int italic = 2131296483;

    public static final int item_touch_helper_previous_elevation = 2131296484;

    public static final int labeled = 2131296485;

    public static final int largeLabel = 2131296486;

    public static final int left = 2131296487;

    public static final int light = 2131296488;

    public static final int line1 = 2131296489;

    public static final int line3 = 2131296490;

    public static final int list = 2131296491;

    public static final int listMode = 2131296492;

    public static final int list_item = 2131296495;

    public static final int loading = 2131296497;

    public static final int main_content = 2131296499;

    public static final int main_frame = 2131296500;

    public static final int masked = 2131296501;

    public static final int media_actions = 2131296502;

    /**
     * Assigned in the static block rather than here, so it is not a constant expression.
     */
    public static final int message;

    public static final int microfragment_host = 2131296508;

    public static final int microfragments_host = 2131296509;

    public static final int middle = 2131296510;

    public static final int mini = 2131296511;

    public static final int mode_toggle_button = 2131296512;

    public static final int month_grid = 2131296513;

    public static final int month_navigation_bar = 2131296514;

    public static final int month_navigation_fragment_toggle = 2131296515;

    public static final int month_navigation_next = 2131296516;

    public static final int month_navigation_previous = 2131296517;

    public static final int month_title = 2131296518;

    public static final int mtrl_calendar_day_selector_frame = 2131296519;

    public static final int mtrl_calendar_days_of_week = 2131296520;

    public static final int mtrl_calendar_frame = 2131296521;

    public static final int mtrl_calendar_main_pane = 2131296522;

    public static final int mtrl_calendar_months = 2131296523;

    public static final int mtrl_calendar_selection_frame = 2131296524;

    public static final int mtrl_calendar_text_input_frame = 2131296525;

    public static final int mtrl_calendar_year_selector_frame = 2131296526;

    public static final int mtrl_card_checked_layer_id = 2131296527;

    public static final int mtrl_child_content_container = 2131296528;

    public static final int mtrl_internal_children_alpha_tag = 2131296529;

    public static final int mtrl_motion_snapshot_view = 2131296530;

    public static final int mtrl_picker_fullscreen = 2131296531;

    public static final int mtrl_picker_header = 2131296532;

    public static final int mtrl_picker_header_selection_text = 2131296533;

    public static final int mtrl_picker_header_title_and_selection = 2131296534;

    public static final int mtrl_picker_header_toggle = 2131296535;

    public static final int mtrl_picker_text_input_date = 2131296536;

    public static final int mtrl_picker_text_input_range_end = 2131296537;

    public static final int mtrl_picker_text_input_range_start = 2131296538;

    public static final int mtrl_picker_title_text = 2131296539;

    public static final int multiply = 2131296540;

    public static final int multiselect_activity_back = 2131296541;

    public static final int multiselect_activity_list = 2131296542;

    public static final int multiselect_activity_next = 2131296543;

    public static final int navigation_header_container = 2131296545;

    public static final int never = 2131296546;

    public static final int next_steps = 2131296547;

    public static final int none = 2131296549;

    public static final int normal = 2131296550;

    public static final int notification_background = 2131296551;

    public static final int notification_main_column = 2131296552;

    public static final int notification_main_column_container = 2131296553;

    /**
     * A blank final that the static block sets; it cannot appear in an annotation value or a case
     * label.
     */
    public static final int oauth2fragment;

    public static final int off = 2131296555;

    /**
     * Set by the static block, directly after oauth2fragment, and likewise not a compile-time
     * constant.
     */
    public static final int ok_button;

    public static final int on = 2131296557;

    public static final int option_move_contacts = 2131296560;

    public static final int option_override_photos = 2131296561;

    public static final int options = 2131296562;

    public static final int outline = 2131296563;

    public static final int pager = 2131296566;

    public static final int pager_title_strip = 2131296567;

    public static final int parallax = 2131296568;

    public static final int parentPanel = 2131296569;

    public static final int parent_matrix = 2131296570;

    /**
     * A blank final assigned in the static block; code elsewhere reads the field itself, not a
     * copied value.
     */
    public static final int password_edit;

    public static final int password_input = 2131296572;

    public static final int password_input_layout = 2131296573;

    /**
     * Set in the static block like password_edit, so neither can be used where a constant is
     * required.
     */
    public static final int password_title;

    public static final int password_toggle = 2131296575;

    public static final int passwordqueryaccountName = 2131296576;

    public static final int passwordqueryaccountType = 2131296577;

    public static final int pin = 2131296582;

    /**
     * A blank final whose value lives in the static block, not on this line.
     */
    public static final int privacy_policy;

    public static final int progress_circular = 2131296585;

    public static final int progress_fragment = 2131296586;

    public static final int progress_horizontal = 2131296587;

    public static final int radio = 2131296589;

    /**
     * Assigned by the static block, unlike read_only_message just below, which is an inline
     * constant.
     */
    public static final int read_only;

    public static final int read_only_message = 2131296591;

    public static final int relativelayout = 2131296592;

    /**
     * A blank final set in the static block, paired with select_client_cert_button further down.
     */
    public static final int remove_client_cert_button;

    public static final int right = 2131296595;

    public static final int right_icon = 2131296596;

    public static final int right_side = 2131296597;

    public static final int rounded = 2131296598;

    public static final int row_index_key = 2131296599;

    public static final int save_non_transition_alpha = 2131296600;

    public static final int save_overlay_view = 2131296601;

    public static final int scale = 2131296602;

    public static final int screen = 2131296603;

    public static final int scrollIndicatorDown = 2131296605;

    public static final int scrollIndicatorUp = 2131296606;

    public static final int scrollView = 2131296607;

    public static final int scrollView1 = 2131296608;

    public static final int scrollable = 2131296609;

    public static final int search_badge = 2131296611;

    public static final int search_bar = 2131296612;

    public static final int search_button = 2131296613;

    public static final int search_close_btn = 2131296614;

    public static final int search_edit_frame = 2131296615;

    public static final int search_go_btn = 2131296616;

    public static final int search_mag_icon = 2131296617;

    public static final int search_plate = 2131296618;

    public static final int search_src_text = 2131296619;

    public static final int search_voice_btn = 2131296620;

    public static final int select_addressbook_addressbooklist = 2131296621;

    public static final int select_addressbook_back_button = 2131296622;

    public static final int select_addressbook_manual_button = 2131296623;

    /**
     * Set in the static block like remove_client_cert_button, so neither is a compile-time
     * constant.
     */
    public static final int select_client_cert_button;

    public static final int select_dialog_listview = 2131296625;

    public static final int selected = 2131296626;

    /**
     * A blank final; the static block assigns it along with the run of server fields that follows.
     */
    public static final int separate_account;

    /**
     * Assigned in the static block and so not a constant expression, like the three server fields
     * after it.
     */
    public static final int server;

    /**
     * Another blank final of the server group, given its value in the static block.
     */
    public static final int server_input_layout;

    /**
     * Set in the static block; reading it from another class goes through this field at run time.
     */
    public static final int server_url;

    /**
     * The last blank final of the server group, assigned in the static block.
     */
    public static final int server_url_error;

    public static final int settings = 2131296632;

    public static final int shortcut = 2131296633;

    public static final int showCustom = 2131296634;

    public static final int showHome = 2131296635;

    public static final int showTitle = 2131296636;

    public static final int slide = 2131296638;

    public static final int smallLabel = 2131296639;

    public static final int smoothsetup_create_app_specific_password = 2131296640;

    public static final int smoothsetup_forgot_password = 2131296641;

    public static final int smoothsetup_webview = 2131296642;

    public static final int snackbar_action = 2131296643;

    public static final int snackbar_text = 2131296644;

    public static final int spacer = 2131296647;

    public static final int split_action_bar = 2131296648;

    public static final int src_atop = 2131296649;

    public static final int src_in = 2131296650;

    public static final int src_over = 2131296651;

    /**
     * A blank final whose value comes from the static block, so it cannot be a switch case label.
     */
    public static final int ssl;

    public static final int standard = 2131296653;

    public static final int start = 2131296654;

    public static final int status_bar_latest_event_content = 2131296655;

    public static final int stretch = 2131296656;

    public static final int submenuarrow = 2131296657;

    public static final int submit_area = 2131296658;

    public static final int sync_switch = 2131296659;

    public static final int tabMode = 2131296661;

    public static final int tag_accessibility_actions = 2131296663;

    public static final int tag_accessibility_clickable_spans = 2131296664;

    public static final int tag_accessibility_heading = 2131296665;

    public static final int tag_accessibility_pane_title = 2131296666;

    public static final int tag_screen_reader_focusable = 2131296667;

    public static final int tag_transition_group = 2131296668;

    public static final int tag_unhandled_key_event_manager = 2131296669;

    public static final int tag_unhandled_key_listeners = 2131296670;

    public static final int test_checkbox_android_button_tint = 2131296717;

    public static final int test_checkbox_app_button_tint = 2131296718;

    public static final int test_radiobutton_android_button_tint = 2131296719;

    public static final int test_radiobutton_app_button_tint = 2131296720;

    public static final int text = 2131296721;

    public static final int text1 = 2131296722;

    public static final int text2 = 2131296723;

    public static final int text3 = 2131296724;

    public static final int textSpacerNoButtons = 2131296726;

    public static final int textSpacerNoTitle = 2131296727;

    public static final int textView1 = 2131296729;

    public static final int text_autocomplete = 2131296730;

    public static final int text_extensions = 2131296731;

    public static final int text_input_end_icon = 2131296732;

    public static final int text_input_layout = 2131296733;

    public static final int text_input_start_icon = 2131296734;

    public static final int textinput_counter = 2131296735;

    public static final int textinput_error = 2131296736;

    public static final int textinput_helper_text = 2131296737;

    public static final int textinput_placeholder = 2131296738;

    public static final int textinput_prefix_text = 2131296739;

    public static final int textinput_suffix_text = 2131296740;

    public static final int time = 2131296741;

    public static final int title = 2131296742;

    public static final int titleDividerNoCustom = 2131296743;

    public static final int title_template = 2131296744;

    public static final int titleinputtextlayout = 2131296745;

    /**
     * Set by the static block rather than inline; the rules for non-constant fields apply.
     */
    public static final int toolbar;

    public static final int top = 2131296749;

    public static final int topPanel = 2131296750;

    public static final int touch_outside = 2131296751;

    public static final int transition_current_scene = 2131296752;

    public static final int transition_layout_save = 2131296753;

    public static final int transition_position = 2131296754;

    public static final int transition_scene_layoutid_cache = 2131296755;

    public static final int transition_transform = 2131296756;

    public static final int tv_message = 2131296757;

    public static final int tv_title = 2131296758;

    public static final int unchecked = 2131296759;

    public static final int uniform = 2131296760;

    public static final int unlabeled = 2131296761;

    public static final int up = 2131296762;

    public static final int uri_input_layout = 2131296763;

    public static final int url_input = 2131296764;

    public static final int useLogo = 2131296765;

    /**
     * A blank final assigned in the static block, as is username_title below.
     */
    public static final int username_edit;

    public static final int username_input = 2131296767;

    public static final int username_input_layout = 2131296768;

    /**
     * The last blank final in declaration order; its value is the static block's final assignment.
     */
    public static final int username_title;

    public static final int view_offset_helper = 2131296770;

    public static final int visible = 2131296771;

    public static final int visible_switch = 2131296772;

    public static final int visible_switch_container = 2131296773;

    public static final int wide = 2131296776;

    public static final int withText = 2131296778;

    public static final int withinBounds = 2131296779;

    public static final int wrap_content = 2131296780;

    public static final int zero_corner_chip = 2131296781;

    /**
     * Runs once, when ViewIds is first initialized, and gives each blank final above its only
     * value. Because reading a non-constant static field triggers that initialization, no caller
     * can see one of these fields before it is set. A blank final declared above with no
     * assignment here would not compile, and neither would a second assignment.
     */
    static
    {
        // 2131296266 lies between TOP_START (2131296265) and about_text (2131296267), keeping the
        // values in step with the name order.
        about = 2131296266;
        // 2131296302 fills the gap between account_list_container (2131296301) and
        // account_selection_list (2131296303).
        account_name = 2131296302;
        // 2131296304 sits between account_selection_list (2131296303) and account_type
        // (2131296305).
        account_setup_options = 2131296304;
        // 2131296343 follows async (2131296342), and the next line's 2131296344 precedes auto
        // (2131296345).
        attachment_list_fragment = 2131296343;
        authenticate = 2131296344;
        // 2131296357 lies between btn_cancel (2131296356) and btn_ok (2131296358).
        btn_need_help = 2131296357;
        // 2131296360 and the next line's 2131296361 follow btn_send_report (2131296359) and
        // precede button (2131296362).
        btn_settings = 2131296360;
        btn_sign_up = 2131296361;
        // 2131296393 comes right after clear_text (2131296392).
        client_certificate_header = 2131296393;
        // 2131296507 lies between media_actions (2131296502) and microfragment_host (2131296508).
        message = 2131296507;
        // 2131296554 and the next line's 2131296556 interleave with off (2131296555) and on
        // (2131296557).
        oauth2fragment = 2131296554;
        ok_button = 2131296556;
        // 2131296571 follows parent_matrix (2131296570), and 2131296574 on the next line lies
        // between password_input_layout (2131296573) and password_toggle (2131296575).
        password_edit = 2131296571;
        password_title = 2131296574;
        // 2131296584 lies between pin (2131296582) and progress_circular (2131296585).
        privacy_policy = 2131296584;
        // 2131296590 lies between radio (2131296589) and read_only_message (2131296591).
        read_only = 2131296590;
        // 2131296593 follows relativelayout (2131296592), ahead of right (2131296595).
        remove_client_cert_button = 2131296593;
        // 2131296624 lies between select_addressbook_manual_button (2131296623) and
        // select_dialog_listview (2131296625).
        select_client_cert_button = 2131296624;
        // This and the four lines after it run 2131296627 to 2131296631, between selected
        // (2131296626) and settings (2131296632).
        separate_account = 2131296627;
        server = 2131296628;
        server_input_layout = 2131296629;
        server_url = 2131296630;
        server_url_error = 2131296631;
        // 2131296652 lies between src_over (2131296651) and standard (2131296653).
        ssl = 2131296652;
        // 2131296746 follows titleinputtextlayout (2131296745), ahead of top (2131296749).
        toolbar = 2131296746;
        // 2131296766 lies between useLogo (2131296765) and username_input (2131296767).
        username_edit = 2131296766;
        // 2131296769 lies between username_input_layout (2131296768) and view_offset_helper
        // (2131296770).
        username_title = 2131296769;
    }
}
