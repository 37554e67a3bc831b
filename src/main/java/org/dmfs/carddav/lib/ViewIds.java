/*
 * Holds named int identifiers, all within the 0x7f090000 block, with no methods or mutable state.
 * Fields with a literal initializer are compile-time constants that Java copies into the bytecode
 * of each class reading them, so a change here reaches those classes only after they are
 * recompiled. Fields declared without an initializer are blank finals assigned in the static
 * block. Reading any of them makes the JVM initialize this class first, and they cannot be used as
 * switch case labels or annotation values.
 */
package org.dmfs.carddav.lib;

/**
 * final blocks subclassing, but with no declared constructor Java supplies a public no-argument
 * one, so instances can still be made. They carry nothing, since every member is static.
 */
public final class ViewIds {

  /**
   * TOP_START (0x7f090009) is declared before TOP_END (0x7f090008) although its value is higher.
   * Declaration order carries no meaning here, so check the values, not the positions, to see
   * which numbers are taken.
   */
  public static final int TOP_START = 0x7f090009;

  public static final int TOP_END = 0x7f090008;

  /**
   * about_text is 0x7f09000b. The value just below it, 0x7f09000a, belongs to the blank final
   * about, which the static block assigns, so literal and static-block values interleave in one
   * sequence.
   */
  public static final int about_text = 0x7f09000b;

  public static final int accessibility_action_clickable_span = 0x7f09000c;

  /**
   * The accessibility_custom_action_ fields run without gaps from 0x7f09000d to 0x7f09002c, which
   * is 0x2c - 0x0d + 1 = 32 values for suffixes 0 to 31. Values follow the names sorted as text,
   * not as numbers: _19 is 0x7f090018, _2 follows at 0x7f090019, and _3 (0x7f090024) comes after
   * _29 (0x7f090023).
   */
  public static final int accessibility_custom_action_0 = 0x7f09000d;

  public static final int accessibility_custom_action_1 = 0x7f09000e;

  public static final int accessibility_custom_action_10 = 0x7f09000f;

  public static final int accessibility_custom_action_11 = 0x7f090010;

  public static final int accessibility_custom_action_12 = 0x7f090011;

  public static final int accessibility_custom_action_13 = 0x7f090012;

  public static final int accessibility_custom_action_14 = 0x7f090013;

  public static final int accessibility_custom_action_15 = 0x7f090014;

  public static final int accessibility_custom_action_16 = 0x7f090015;

  public static final int accessibility_custom_action_17 = 0x7f090016;

  public static final int accessibility_custom_action_18 = 0x7f090017;

  public static final int accessibility_custom_action_19 = 0x7f090018;

  public static final int accessibility_custom_action_2 = 0x7f090019;

  public static final int accessibility_custom_action_20 = 0x7f09001a;

  public static final int accessibility_custom_action_21 = 0x7f09001b;

  public static final int accessibility_custom_action_22 = 0x7f09001c;

  public static final int accessibility_custom_action_23 = 0x7f09001d;

  public static final int accessibility_custom_action_24 = 0x7f09001e;

  public static final int accessibility_custom_action_25 = 0x7f09001f;

  public static final int accessibility_custom_action_26 = 0x7f090020;

  public static final int accessibility_custom_action_27 = 0x7f090021;

  public static final int accessibility_custom_action_28 = 0x7f090022;

  public static final int accessibility_custom_action_29 = 0x7f090023;

  public static final int accessibility_custom_action_3 = 0x7f090024;

  public static final int accessibility_custom_action_30 = 0x7f090025;

  public static final int accessibility_custom_action_31 = 0x7f090026;

  public static final int accessibility_custom_action_4 = 0x7f090027;

  public static final int accessibility_custom_action_5 = 0x7f090028;

  public static final int accessibility_custom_action_6 = 0x7f090029;

  public static final int accessibility_custom_action_7 = 0x7f09002a;

  public static final int accessibility_custom_action_8 = 0x7f09002b;

  public static final int accessibility_custom_action_9 = 0x7f09002c;

  /**
   * account_list_container (0x7f09002d) is followed in value by account_name,
   * account_selection_list, account_setup_options and account_type (0x7f09002e to 0x7f090031), all
   * set in the static block, before action0 at 0x7f090032.
   */
  public static final int account_list_container = 0x7f09002d;

  public static final int action0 = 0x7f090032;

  public static final int action_bar = 0x7f090034;

  public static final int action_bar_activity_content = 0x7f090035;

  public static final int action_bar_container = 0x7f090036;

  public static final int action_bar_root = 0x7f090037;

  public static final int action_bar_spinner = 0x7f090038;

  public static final int action_bar_subtitle = 0x7f090039;

  public static final int action_bar_title = 0x7f09003a;

  public static final int action_container = 0x7f09003b;

  public static final int action_context_bar = 0x7f09003c;

  public static final int action_divider = 0x7f09003d;

  public static final int action_image = 0x7f09003e;

  public static final int action_menu_divider = 0x7f09003f;

  public static final int action_menu_presenter = 0x7f090040;

  public static final int action_mode_bar = 0x7f090041;

  public static final int action_mode_bar_stub = 0x7f090042;

  public static final int action_mode_close_button = 0x7f090043;

  /**
   * action_settings is 0x7f090046. The static-block fields action_open_account (0x7f090044),
   * action_select_all_contacts (0x7f090045), action_sync_all_now (0x7f090047) and
   * action_unselect_all_contacts (0x7f090049) fill the values around it and around action_text
   * (0x7f090048).
   */
  public static final int action_settings = 0x7f090046;

  public static final int action_text = 0x7f090048;

  public static final int actions = 0x7f09004a;

  public static final int activity_chooser_view_content = 0x7f09004b;

  /**
   * Nothing in the class rejects a repeated value, and two fields given the same number compile
   * without error. A new value therefore has to be checked against both the literals and the
   * static block.
   */
  public static final int add = 0x7f09004c;

  public static final int adjust_height = 0x7f09004f;

  public static final int adjust_width = 0x7f090050;

  public static final int alertTitle = 0x7f090052;

  public static final int always = 0x7f090054;

  public static final int appbar = 0x7f090055;

  public static final int async = 0x7f090056;

  public static final int auto = 0x7f090059;

  public static final int back_button = 0x7f09005a;

  public static final int beginning = 0x7f09005b;

  public static final int blocking = 0x7f09005c;

  public static final int bottom = 0x7f09005e;

  /**
   * BOTTOM_END (0x7f090001) and BOTTOM_START (0x7f090002) hold the lowest values in the class even
   * though they are declared mid-class. The literal decides the identifier, never the position.
   */
  public static final int BOTTOM_START = 0x7f090002;

  public static final int BOTTOM_END = 0x7f090001;

  /**
   * btn_cancel (0x7f090064) and btn_ok (0x7f090066) bracket btn_need_help (0x7f090065) from the
   * static block. btn_send_report, btn_settings and btn_sign_up continue at 0x7f090067 to
   * 0x7f090069.
   */
  public static final int btn_cancel = 0x7f090064;

  public static final int btn_ok = 0x7f090066;

  /**
   * buttonArea (0x7f09006c) comes right after button and button2 (0x7f09006a and 0x7f09006b), both
   * set in the static block. button_cancel through button_ok take 0x7f090071 to 0x7f090075.
   */
  public static final int buttonArea = 0x7f09006c;

  public static final int buttonPanel = 0x7f09006d;

  public static final int cancel_action = 0x7f090077;

  public static final int cancel_button = 0x7f090078;

  public static final int center = 0x7f09007a;

  public static final int checkbox = 0x7f09007e;

  public static final int checked = 0x7f09007f;

  public static final int chip = 0x7f090082;

  public static final int chip1 = 0x7f090083;

  public static final int chip2 = 0x7f090084;

  public static final int chip3 = 0x7f090085;

  public static final int chip_group = 0x7f090086;

  public static final int chronometer = 0x7f090087;

  public static final int clear_text = 0x7f090088;

  public static final int collapseActionView = 0x7f09008c;

  public static final int collapsing_toolbar = 0x7f09008d;

  public static final int confirm_button = 0x7f090096;

  /**
   * contact_item (0x7f090097) and content (0x7f090099) surround container, which the static block
   * sets to 0x7f090098.
   */
  public static final int contact_item = 0x7f090097;

  public static final int content = 0x7f090099;

  public static final int contentPanel = 0x7f09009a;

  public static final int coordinator = 0x7f09009b;

  public static final int custom = 0x7f09009d;

  public static final int customPanel = 0x7f09009e;

  public static final int cut = 0x7f09009f;

  public static final int dark = 0x7f0900a0;

  public static final int date_picker_actions = 0x7f0900a1;

  public static final int decor_content_parent = 0x7f0900a2;

  public static final int default_activity_button = 0x7f0900a3;

  public static final int design_bottom_sheet = 0x7f0900a6;

  public static final int design_menu_item_action_area = 0x7f0900a7;

  public static final int design_menu_item_action_area_stub = 0x7f0900a8;

  public static final int design_menu_item_text = 0x7f0900a9;

  public static final int design_navigation_view = 0x7f0900aa;

  public static final int dialog_button = 0x7f0900ab;

  public static final int disableHome = 0x7f0900ac;

  public static final int dropdown_menu = 0x7f0900b0;

  public static final int edit_name = 0x7f0900b2;

  public static final int edit_query = 0x7f0900b3;

  public static final int end = 0x7f0900b8;

  public static final int end_padder = 0x7f0900b9;

  public static final int expand_activities_button = 0x7f0900bf;

  public static final int expanded_menu = 0x7f0900c0;

  public static final int fade = 0x7f0900c1;

  public static final int fill = 0x7f0900c2;

  public static final int filled = 0x7f0900c5;

  public static final int fixed = 0x7f0900c7;

  public static final int floating = 0x7f0900cb;

  public static final int forever = 0x7f0900cd;

  public static final int ghost_view = 0x7f0900cf;

  public static final int ghost_view_holder = 0x7f0900d0;

  public static final int gone = 0x7f0900d1;

  public static final int group_divider = 0x7f0900d2;

  public static final int home = 0x7f0900d8;

  public static final int homeAsUp = 0x7f0900d9;

  public static final int icon = 0x7f0900da;

  public static final int icon_group = 0x7f0900db;

  public static final int icon_only = 0x7f0900dc;

  public static final int ifRoom = 0x7f0900dd;

  public static final int image = 0x7f0900de;

  public static final int info = 0x7f0900df;

  public static final int italic = 0x7f0900e3;

  public static final int item_touch_helper_previous_elevation = 0x7f0900e4;

  public static final int labeled = 0x7f0900e5;

  public static final int largeLabel = 0x7f0900e6;

  public static final int left = 0x7f0900e7;

  public static final int light = 0x7f0900e8;

  /**
   * line1 (0x7f0900e9) and line3 (0x7f0900ea) hold consecutive values; no field named line2 exists
   * in this class.
   */
  public static final int line1 = 0x7f0900e9;

  public static final int line3 = 0x7f0900ea;

  public static final int list = 0x7f0900eb;

  public static final int listMode = 0x7f0900ec;

  public static final int list_item = 0x7f0900ef;

  public static final int main_content = 0x7f0900f3;

  public static final int masked = 0x7f0900f5;

  public static final int media_actions = 0x7f0900f6;

  public static final int message = 0x7f0900fb;

  public static final int microfragment_host = 0x7f0900fc;

  /**
   * microfragment_host and microfragments_host differ by one letter and hold different values,
   * 0x7f0900fc and 0x7f0900fd. Swapping one for the other still compiles, so pick between them
   * with care.
   */
  public static final int microfragments_host = 0x7f0900fd;

  public static final int middle = 0x7f0900fe;

  public static final int mini = 0x7f0900ff;

  public static final int mode_toggle_button = 0x7f090100;

  public static final int month_grid = 0x7f090101;

  public static final int month_navigation_bar = 0x7f090102;

  public static final int month_navigation_fragment_toggle = 0x7f090103;

  public static final int month_navigation_next = 0x7f090104;

  public static final int month_navigation_previous = 0x7f090105;

  public static final int month_title = 0x7f090106;

  public static final int mtrl_calendar_day_selector_frame = 0x7f090107;

  public static final int mtrl_calendar_days_of_week = 0x7f090108;

  public static final int mtrl_calendar_frame = 0x7f090109;

  public static final int mtrl_calendar_main_pane = 0x7f09010a;

  public static final int mtrl_calendar_months = 0x7f09010b;

  public static final int mtrl_calendar_selection_frame = 0x7f09010c;

  public static final int mtrl_calendar_text_input_frame = 0x7f09010d;

  public static final int mtrl_calendar_year_selector_frame = 0x7f09010e;

  public static final int mtrl_card_checked_layer_id = 0x7f09010f;

  public static final int mtrl_child_content_container = 0x7f090110;

  public static final int mtrl_internal_children_alpha_tag = 0x7f090111;

  public static final int mtrl_motion_snapshot_view = 0x7f090112;

  public static final int mtrl_picker_fullscreen = 0x7f090113;

  public static final int mtrl_picker_header = 0x7f090114;

  public static final int mtrl_picker_header_selection_text = 0x7f090115;

  public static final int mtrl_picker_header_title_and_selection = 0x7f090116;

  public static final int mtrl_picker_header_toggle = 0x7f090117;

  public static final int mtrl_picker_text_input_date = 0x7f090118;

  public static final int mtrl_picker_text_input_range_end = 0x7f090119;

  public static final int mtrl_picker_text_input_range_start = 0x7f09011a;

  public static final int mtrl_picker_title_text = 0x7f09011b;

  public static final int multiply = 0x7f09011c;

  public static final int navigation_header_container = 0x7f090121;

  public static final int never = 0x7f090122;

  public static final int none = 0x7f090125;

  public static final int normal = 0x7f090126;

  public static final int notification_background = 0x7f090127;

  public static final int notification_main_column = 0x7f090128;

  public static final int notification_main_column_container = 0x7f090129;

  public static final int off = 0x7f09012b;

  public static final int on = 0x7f09012d;

  /**
   * option_move_contacts (0x7f090130) is followed by option_override_photos (0x7f090131, static
   * block) and options (0x7f090132, static block).
   */
  public static final int option_move_contacts = 0x7f090130;

  public static final int outline = 0x7f090133;

  public static final int pager = 0x7f090136;

  public static final int pager_title_strip = 0x7f090137;

  public static final int parallax = 0x7f090138;

  public static final int parentPanel = 0x7f090139;

  public static final int parent_matrix = 0x7f09013a;

  /**
   * password_input (0x7f09013c) sits right after password_edit (0x7f09013b, static block).
   * password_input_layout is 0x7f09013d and password_toggle is 0x7f09013f, and
   * passwordqueryaccountName and passwordqueryaccountType continue at 0x7f090140 and 0x7f090141.
   */
  public static final int password_input = 0x7f09013c;

  public static final int password_input_layout = 0x7f09013d;

  public static final int password_toggle = 0x7f09013f;

  public static final int pin = 0x7f090146;

  public static final int progress_circular = 0x7f090149;

  public static final int progress_horizontal = 0x7f09014b;

  public static final int radio = 0x7f09014d;

  public static final int relativelayout = 0x7f090150;

  public static final int right = 0x7f090153;

  public static final int right_icon = 0x7f090154;

  public static final int right_side = 0x7f090155;

  public static final int rounded = 0x7f090156;

  public static final int row_index_key = 0x7f090157;

  public static final int save_non_transition_alpha = 0x7f090158;

  public static final int save_overlay_view = 0x7f090159;

  public static final int scale = 0x7f09015a;

  public static final int screen = 0x7f09015b;

  public static final int scrollIndicatorDown = 0x7f09015d;

  public static final int scrollIndicatorUp = 0x7f09015e;

  public static final int scrollView = 0x7f09015f;

  public static final int scrollView1 = 0x7f090160;

  public static final int scrollable = 0x7f090161;

  public static final int search_badge = 0x7f090163;

  public static final int search_bar = 0x7f090164;

  public static final int search_button = 0x7f090165;

  public static final int search_close_btn = 0x7f090166;

  public static final int search_edit_frame = 0x7f090167;

  public static final int search_go_btn = 0x7f090168;

  public static final int search_mag_icon = 0x7f090169;

  public static final int search_plate = 0x7f09016a;

  public static final int search_src_text = 0x7f09016b;

  public static final int search_voice_btn = 0x7f09016c;

  /**
   * select_addressbook_back_button (0x7f09016e) follows select_addressbook_addressbooklist
   * (0x7f09016d), which the static block assigns.
   */
  public static final int select_addressbook_back_button = 0x7f09016e;

  public static final int select_addressbook_manual_button = 0x7f09016f;

  public static final int select_dialog_listview = 0x7f090171;

  public static final int selected = 0x7f090172;

  public static final int settings = 0x7f090178;

  public static final int shortcut = 0x7f090179;

  public static final int showCustom = 0x7f09017a;

  public static final int showHome = 0x7f09017b;

  public static final int showTitle = 0x7f09017c;

  public static final int slide = 0x7f09017e;

  public static final int smallLabel = 0x7f09017f;

  public static final int smoothsetup_create_app_specific_password = 0x7f090180;

  public static final int smoothsetup_forgot_password = 0x7f090181;

  public static final int smoothsetup_webview = 0x7f090182;

  public static final int snackbar_action = 0x7f090183;

  public static final int snackbar_text = 0x7f090184;

  public static final int spacer = 0x7f090187;

  public static final int split_action_bar = 0x7f090188;

  public static final int src_atop = 0x7f090189;

  public static final int src_in = 0x7f09018a;

  public static final int src_over = 0x7f09018b;

  public static final int standard = 0x7f09018d;

  public static final int start = 0x7f09018e;

  public static final int status_bar_latest_event_content = 0x7f09018f;

  public static final int stretch = 0x7f090190;

  public static final int submenuarrow = 0x7f090191;

  public static final int submit_area = 0x7f090192;

  public static final int tabMode = 0x7f090195;

  public static final int tag_accessibility_actions = 0x7f090197;

  public static final int tag_accessibility_clickable_spans = 0x7f090198;

  public static final int tag_accessibility_heading = 0x7f090199;

  public static final int tag_accessibility_pane_title = 0x7f09019a;

  public static final int tag_screen_reader_focusable = 0x7f09019b;

  public static final int tag_transition_group = 0x7f09019c;

  public static final int tag_unhandled_key_event_manager = 0x7f09019d;

  public static final int tag_unhandled_key_listeners = 0x7f09019e;

  /**
   * Values jump from tag_unhandled_key_listeners (0x7f09019e) to this field (0x7f0901cd). No field
   * in this class, literal or static-block, holds a value between the two.
   */
  public static final int test_checkbox_android_button_tint = 0x7f0901cd;

  public static final int test_checkbox_app_button_tint = 0x7f0901ce;

  public static final int test_radiobutton_android_button_tint = 0x7f0901cf;

  public static final int test_radiobutton_app_button_tint = 0x7f0901d0;

  public static final int text = 0x7f0901d1;

  /**
   * text2 and text3 are declared among the literal fields but have no initializer. The static
   * block gives them 0x7f0901d3 and 0x7f0901d4, right after text1 (0x7f0901d2), which itself
   * follows text at 0x7f0901d1.
   */
  public static final int text2;

  public static final int text3;

  public static final int textSpacerNoButtons = 0x7f0901d6;

  public static final int textSpacerNoTitle = 0x7f0901d7;

  public static final int textView1 = 0x7f0901d9;

  public static final int text_autocomplete = 0x7f0901da;

  public static final int text_extensions = 0x7f0901db;

  public static final int text_input_end_icon = 0x7f0901dc;

  public static final int text_input_layout = 0x7f0901dd;

  public static final int text_input_start_icon = 0x7f0901de;

  public static final int textinput_counter = 0x7f0901df;

  public static final int textinput_error = 0x7f0901e0;

  public static final int textinput_helper_text = 0x7f0901e1;

  public static final int textinput_placeholder = 0x7f0901e2;

  public static final int textinput_prefix_text = 0x7f0901e3;

  public static final int textinput_suffix_text = 0x7f0901e4;

  public static final int time = 0x7f0901e5;

  public static final int titleDividerNoCustom = 0x7f0901e7;

  public static final int title_template = 0x7f0901e8;

  public static final int top = 0x7f0901ed;

  public static final int topPanel = 0x7f0901ee;

  public static final int touch_outside = 0x7f0901ef;

  public static final int transition_current_scene = 0x7f0901f0;

  public static final int transition_layout_save = 0x7f0901f1;

  public static final int transition_position = 0x7f0901f2;

  public static final int transition_scene_layoutid_cache = 0x7f0901f3;

  public static final int transition_transform = 0x7f0901f4;

  public static final int unchecked = 0x7f0901f7;

  public static final int uniform = 0x7f0901f8;

  public static final int unlabeled = 0x7f0901f9;

  public static final int up = 0x7f0901fa;

  public static final int uri_input_layout = 0x7f0901fb;

  public static final int url_input = 0x7f0901fc;

  public static final int useLogo = 0x7f0901fd;

  /**
   * username_input (0x7f0901ff) lies between username_edit (0x7f0901fe, static block) and
   * username_input_layout (0x7f090200).
   */
  public static final int username_input = 0x7f0901ff;

  public static final int username_input_layout = 0x7f090200;

  public static final int view_offset_helper = 0x7f090202;

  public static final int visible = 0x7f090203;

  public static final int wide = 0x7f090208;

  public static final int withText = 0x7f09020a;

  public static final int withinBounds = 0x7f09020b;

  public static final int wrap_content = 0x7f09020c;

  public static final int zero_corner_chip = 0x7f09020d;

  /**
   * From here on, each field lacks an initializer and must be assigned exactly once in the static
   * block below. Leaving one out, or assigning it twice, is a compile error.
   */
  public static final int about;

  public static final int account_name;

  public static final int account_selection_list;

  public static final int account_setup_options;

  public static final int account_type;

  public static final int action_open_account;

  public static final int action_select_all_contacts;

  public static final int action_sync_all_now;

  public static final int action_unselect_all_contacts;

  public static final int advanced_content;

  public static final int btn_need_help;

  public static final int btn_send_report;

  public static final int btn_settings;

  public static final int btn_sign_up;

  public static final int button;

  public static final int button2;

  public static final int button_cancel;

  public static final int button_launch_automatic_configuration;

  public static final int button_launch_manual_configuration;

  public static final int button_next;

  public static final int button_ok;

  public static final int cb_dont_show_again;

  public static final int check_advanced_options;

  public static final int client_certificate_header;

  public static final int color;

  public static final int color_preview;

  public static final int container;

  public static final int done;

  public static final int editText1;

  public static final int entity_list_fragment;

  public static final int fragment_container;

  public static final int hline;

  public static final int loading;

  public static final int main_frame;

  public static final int multiselect_activity_back;

  public static final int multiselect_activity_list;

  public static final int multiselect_activity_next;

  public static final int next_steps;

  public static final int ok_button;

  public static final int option_override_photos;

  public static final int options;

  public static final int password_edit;

  public static final int passwordqueryaccountName;

  public static final int passwordqueryaccountType;

  public static final int privacy_policy;

  public static final int progress_fragment;

  public static final int read_only;

  public static final int read_only_message;

  public static final int remove_client_cert_button;

  public static final int select_addressbook_addressbooklist;

  public static final int select_client_cert_button;

  /**
   * server, server_input_layout and server_url take 0x7f090174 to 0x7f090176, just before the
   * literal settings at 0x7f090178.
   */
  public static final int server;

  public static final int server_input_layout;

  public static final int server_url;

  public static final int ssl;

  public static final int sync_switch;

  public static final int text1;

  public static final int title;

  public static final int titleinputtextlayout;

  public static final int toolbar;

  public static final int tv_message;

  public static final int tv_title;

  public static final int username_edit;

  /**
   * visible_switch (0x7f090204) and visible_switch_container (0x7f090205) follow the literal
   * visible at 0x7f090203.
   */
  public static final int visible_switch;

  public static final int visible_switch_container;

  static {
    // These assignments run once, in this order, when the class is first initialized. Their order
    // does not change any result, because each right-hand side is a literal.
    about = 0x7f09000a;
    account_name = 0x7f09002e;
    account_selection_list = 0x7f09002f;
    account_setup_options = 0x7f090030;
    account_type = 0x7f090031;
    action_open_account = 0x7f090044;
    action_select_all_contacts = 0x7f090045;
    action_sync_all_now = 0x7f090047;
    action_unselect_all_contacts = 0x7f090049;
    advanced_content = 0x7f090051;
    btn_need_help = 0x7f090065;
    btn_send_report = 0x7f090067;
    btn_settings = 0x7f090068;
    btn_sign_up = 0x7f090069;
    button = 0x7f09006a;
    button2 = 0x7f09006b;
    button_cancel = 0x7f090071;
    button_launch_automatic_configuration = 0x7f090072;
    button_launch_manual_configuration = 0x7f090073;
    button_next = 0x7f090074;
    button_ok = 0x7f090075;
    cb_dont_show_again = 0x7f090079;
    check_advanced_options = 0x7f09007d;
    client_certificate_header = 0x7f090089;
    color = 0x7f09008e;
    color_preview = 0x7f090090;
    container = 0x7f090098;
    done = 0x7f0900ae;
    editText1 = 0x7f0900b1;
    entity_list_fragment = 0x7f0900bc;
    fragment_container = 0x7f0900ce;
    hline = 0x7f0900d7;
    loading = 0x7f0900f1;
    main_frame = 0x7f0900f4;
    multiselect_activity_back = 0x7f09011d;
    multiselect_activity_list = 0x7f09011e;
    multiselect_activity_next = 0x7f09011f;
    next_steps = 0x7f090123;
    ok_button = 0x7f09012c;
    option_override_photos = 0x7f090131;
    options = 0x7f090132;
    password_edit = 0x7f09013b;
    passwordqueryaccountName = 0x7f090140;
    passwordqueryaccountType = 0x7f090141;
    privacy_policy = 0x7f090148;
    progress_fragment = 0x7f09014a;
    read_only = 0x7f09014e;
    read_only_message = 0x7f09014f;
    remove_client_cert_button = 0x7f090151;
    select_addressbook_addressbooklist = 0x7f09016d;
    select_client_cert_button = 0x7f090170;
    server = 0x7f090174;
    server_input_layout = 0x7f090175;
    server_url = 0x7f090176;
    ssl = 0x7f09018c;
    sync_switch = 0x7f090193;
    text1 = 0x7f0901d2;
    text2 = 0x7f0901d3;
    text3 = 0x7f0901d4;
    title = 0x7f0901e6;
    titleinputtextlayout = 0x7f0901e9;
    toolbar = 0x7f0901ea;
    tv_message = 0x7f0901f5;
    tv_title = 0x7f0901f6;
    username_edit = 0x7f0901fe;
    visible_switch = 0x7f090204;
    // 0x7f090205 is the highest static-block value, while the literal values reach 0x7f09020d with
    // zero_corner_chip.
    visible_switch_container = 0x7f090205;
  }
}
