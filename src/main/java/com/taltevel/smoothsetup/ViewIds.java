/*
 * Republishes view and resource ids as public int constants. Each field copies the R.id field of
 * the same name, so callers can reach these ids through this class. Renaming a field here changes
 * only the name callers use, not the id it holds, and any field removed from R.id stops this class
 * from compiling.
 */
package com.taltevel.smoothsetup;

public final class ViewIds
{

    /**
     * The four uppercase corner ids keep the capitalisation of their R.id counterparts, so their
     * names differ in case from the rest of this class.
     */
    public final static int BOTTOM_END = R.id.BOTTOM_END;

    public final static int BOTTOM_START = R.id.BOTTOM_START;

    public final static int TOP_END = R.id.TOP_END;

    public final static int TOP_START = R.id.TOP_START;

    public final static int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;

    /**
     * Thirty-two ids, accessibility_custom_action_0 to accessibility_custom_action_31, are listed
     * by name as text. That is why 10 to 19 come between 1 and 2, and 20 to 29 between 2 and 3;
     * look a number up by its name, not by its position in the list.
     */
    public final static int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;

    public final static int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;

    public final static int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;

    public final static int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;

    public final static int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;

    public final static int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;

    public final static int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;

    public final static int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;

    public final static int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;

    public final static int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;

    public final static int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;

    public final static int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;

    public final static int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;

    public final static int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;

    public final static int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;

    public final static int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;

    public final static int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;

    public final static int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;

    public final static int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;

    public final static int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;

    public final static int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;

    public final static int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;

    public final static int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;

    public final static int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;

    public final static int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;

    public final static int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;

    public final static int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;

    public final static int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;

    public final static int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;

    public final static int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;

    public final static int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;

    public final static int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;

    /**
     * The action_ ids that follow are separate constants even where their names overlap, such as
     * action_bar and action_bar_container, so each must be matched by its full name.
     */
    public final static int action_bar = R.id.action_bar;

    public final static int action_bar_activity_content = R.id.action_bar_activity_content;

    public final static int action_bar_container = R.id.action_bar_container;

    public final static int action_bar_root = R.id.action_bar_root;

    public final static int action_bar_spinner = R.id.action_bar_spinner;

    public final static int action_bar_subtitle = R.id.action_bar_subtitle;

    public final static int action_bar_title = R.id.action_bar_title;

    public final static int action_container = R.id.action_container;

    public final static int action_context_bar = R.id.action_context_bar;

    public final static int action_divider = R.id.action_divider;

    public final static int action_image = R.id.action_image;

    public final static int action_menu_divider = R.id.action_menu_divider;

    public final static int action_menu_presenter = R.id.action_menu_presenter;

    public final static int action_mode_bar = R.id.action_mode_bar;

    public final static int action_mode_bar_stub = R.id.action_mode_bar_stub;

    public final static int action_mode_close_button = R.id.action_mode_close_button;

    public final static int action_text = R.id.action_text;

    public final static int actions = R.id.actions;

    public final static int activity_chooser_view_content = R.id.activity_chooser_view_content;

    public final static int add = R.id.add;

    public final static int alertTitle = R.id.alertTitle;

    public final static int appbar = R.id.appbar;

    public final static int async = R.id.async;

    public final static int auto = R.id.auto;

    public final static int blocking = R.id.blocking;

    public final static int bottom = R.id.bottom;

    public final static int button = R.id.button;

    public final static int buttonPanel = R.id.buttonPanel;

    public final static int cancel_button = R.id.cancel_button;

    public final static int center = R.id.center;

    public final static int checkbox = R.id.checkbox;

    public final static int checked = R.id.checked;

    public final static int chip = R.id.chip;

    public final static int chip1 = R.id.chip1;

    public final static int chip2 = R.id.chip2;

    public final static int chip3 = R.id.chip3;

    public final static int chip_group = R.id.chip_group;

    public final static int chronometer = R.id.chronometer;

    public final static int clear_text = R.id.clear_text;

    public final static int collapsing_toolbar = R.id.collapsing_toolbar;

    public final static int confirm_button = R.id.confirm_button;

    public final static int container = R.id.container;

    public final static int content = R.id.content;

    public final static int contentPanel = R.id.contentPanel;

    public final static int coordinator = R.id.coordinator;

    public final static int custom = R.id.custom;

    public final static int customPanel = R.id.customPanel;

    public final static int cut = R.id.cut;

    public final static int date_picker_actions = R.id.date_picker_actions;

    public final static int decor_content_parent = R.id.decor_content_parent;

    public final static int default_activity_button = R.id.default_activity_button;

    public final static int design_bottom_sheet = R.id.design_bottom_sheet;

    public final static int design_menu_item_action_area = R.id.design_menu_item_action_area;

    public final static int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;

    public final static int design_menu_item_text = R.id.design_menu_item_text;

    public final static int design_navigation_view = R.id.design_navigation_view;

    public final static int dialog_button = R.id.dialog_button;

    public final static int dropdown_menu = R.id.dropdown_menu;

    public final static int edit_query = R.id.edit_query;

    public final static int end = R.id.end;

    public final static int expand_activities_button = R.id.expand_activities_button;

    public final static int expanded_menu = R.id.expanded_menu;

    public final static int fade = R.id.fade;

    public final static int fill = R.id.fill;

    public final static int filled = R.id.filled;

    public final static int fixed = R.id.fixed;

    public final static int floating = R.id.floating;

    public final static int forever = R.id.forever;

    public final static int ghost_view = R.id.ghost_view;

    public final static int ghost_view_holder = R.id.ghost_view_holder;

    public final static int gone = R.id.gone;

    public final static int group_divider = R.id.group_divider;

    public final static int home = R.id.home;

    public final static int icon = R.id.icon;

    public final static int icon_group = R.id.icon_group;

    public final static int image = R.id.image;

    public final static int info = R.id.info;

    public final static int italic = R.id.italic;

    public final static int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;

    public final static int labeled = R.id.labeled;

    public final static int largeLabel = R.id.largeLabel;

    public final static int left = R.id.left;

    public final static int line1 = R.id.line1;

    public final static int line3 = R.id.line3;

    public final static int list = R.id.list;

    public final static int listMode = R.id.listMode;

    public final static int list_item = R.id.list_item;

    public final static int main_content = R.id.main_content;

    public final static int masked = R.id.masked;

    public final static int message = R.id.message;

    /**
     * microfragment_host and microfragments_host differ only by one letter and are two separate
     * constants, so a typo between them refers to the other id rather than failing to compile.
     */
    public final static int microfragment_host = R.id.microfragment_host;

    public final static int microfragments_host = R.id.microfragments_host;

    public final static int mini = R.id.mini;

    public final static int month_grid = R.id.month_grid;

    public final static int month_navigation_bar = R.id.month_navigation_bar;

    public final static int month_navigation_fragment_toggle = R.id.month_navigation_fragment_toggle;

    public final static int month_navigation_next = R.id.month_navigation_next;

    public final static int month_navigation_previous = R.id.month_navigation_previous;

    public final static int month_title = R.id.month_title;

    /**
     * The mtrl_calendar_ ids are copied one-to-one from R.id like every other field here.
     */
    public final static int mtrl_calendar_day_selector_frame = R.id.mtrl_calendar_day_selector_frame;

    public final static int mtrl_calendar_days_of_week = R.id.mtrl_calendar_days_of_week;

    public final static int mtrl_calendar_frame = R.id.mtrl_calendar_frame;

    public final static int mtrl_calendar_main_pane = R.id.mtrl_calendar_main_pane;

    public final static int mtrl_calendar_months = R.id.mtrl_calendar_months;

    public final static int mtrl_calendar_selection_frame = R.id.mtrl_calendar_selection_frame;

    public final static int mtrl_calendar_text_input_frame = R.id.mtrl_calendar_text_input_frame;

    public final static int mtrl_calendar_year_selector_frame = R.id.mtrl_calendar_year_selector_frame;

    public final static int mtrl_card_checked_layer_id = R.id.mtrl_card_checked_layer_id;

    public final static int mtrl_child_content_container = R.id.mtrl_child_content_container;

    public final static int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;

    public final static int mtrl_motion_snapshot_view = R.id.mtrl_motion_snapshot_view;

    /**
     * The mtrl_picker_ ids, including the three text-input ones, are likewise plain copies of
     * their R.id fields.
     */
    public final static int mtrl_picker_fullscreen = R.id.mtrl_picker_fullscreen;

    public final static int mtrl_picker_header = R.id.mtrl_picker_header;

    public final static int mtrl_picker_header_selection_text = R.id.mtrl_picker_header_selection_text;

    public final static int mtrl_picker_header_title_and_selection = R.id.mtrl_picker_header_title_and_selection;

    public final static int mtrl_picker_header_toggle = R.id.mtrl_picker_header_toggle;

    public final static int mtrl_picker_text_input_date = R.id.mtrl_picker_text_input_date;

    public final static int mtrl_picker_text_input_range_end = R.id.mtrl_picker_text_input_range_end;

    public final static int mtrl_picker_text_input_range_start = R.id.mtrl_picker_text_input_range_start;

    public final static int mtrl_picker_title_text = R.id.mtrl_picker_title_text;

    public final static int multiply = R.id.multiply;

    public final static int navigation_header_container = R.id.navigation_header_container;

    public final static int none = R.id.none;

    public final static int normal = R.id.normal;

    public final static int notification_background = R.id.notification_background;

    public final static int notification_main_column = R.id.notification_main_column;

    public final static int notification_main_column_container = R.id.notification_main_column_container;

    public final static int off = R.id.off;

    public final static int on = R.id.on;

    public final static int outline = R.id.outline;

    public final static int parallax = R.id.parallax;

    public final static int parentPanel = R.id.parentPanel;

    public final static int parent_matrix = R.id.parent_matrix;

    /**
     * password_input, password_input_layout and password_toggle are three separate ids that only
     * share a prefix.
     */
    public final static int password_input = R.id.password_input;

    public final static int password_input_layout = R.id.password_input_layout;

    public final static int password_toggle = R.id.password_toggle;

    public final static int pin = R.id.pin;

    public final static int progress_circular = R.id.progress_circular;

    public final static int progress_horizontal = R.id.progress_horizontal;

    public final static int radio = R.id.radio;

    public final static int right = R.id.right;

    public final static int right_icon = R.id.right_icon;

    public final static int right_side = R.id.right_side;

    public final static int rounded = R.id.rounded;

    public final static int row_index_key = R.id.row_index_key;

    public final static int save_non_transition_alpha = R.id.save_non_transition_alpha;

    public final static int save_overlay_view = R.id.save_overlay_view;

    public final static int scale = R.id.scale;

    public final static int screen = R.id.screen;

    public final static int scrollIndicatorDown = R.id.scrollIndicatorDown;

    public final static int scrollIndicatorUp = R.id.scrollIndicatorUp;

    public final static int scrollView = R.id.scrollView;

    public final static int scrollable = R.id.scrollable;

    /**
     * The search_ ids that follow are each a plain copy of the R.id field of the same name.
     */
    public final static int search_badge = R.id.search_badge;

    public final static int search_bar = R.id.search_bar;

    public final static int search_button = R.id.search_button;

    public final static int search_close_btn = R.id.search_close_btn;

    public final static int search_edit_frame = R.id.search_edit_frame;

    public final static int search_go_btn = R.id.search_go_btn;

    public final static int search_mag_icon = R.id.search_mag_icon;

    public final static int search_plate = R.id.search_plate;

    public final static int search_src_text = R.id.search_src_text;

    public final static int search_voice_btn = R.id.search_voice_btn;

    public final static int select_dialog_listview = R.id.select_dialog_listview;

    public final static int selected = R.id.selected;

    public final static int shortcut = R.id.shortcut;

    public final static int slide = R.id.slide;

    public final static int smallLabel = R.id.smallLabel;

    /**
     * The three smoothsetup_ ids are the only fields here whose names carry the smoothsetup
     * prefix.
     */
    public final static int smoothsetup_create_app_specific_password = R.id.smoothsetup_create_app_specific_password;

    public final static int smoothsetup_forgot_password = R.id.smoothsetup_forgot_password;

    public final static int smoothsetup_webview = R.id.smoothsetup_webview;

    public final static int snackbar_action = R.id.snackbar_action;

    public final static int snackbar_text = R.id.snackbar_text;

    public final static int spacer = R.id.spacer;

    public final static int split_action_bar = R.id.split_action_bar;

    public final static int src_atop = R.id.src_atop;

    public final static int src_in = R.id.src_in;

    public final static int src_over = R.id.src_over;

    public final static int start = R.id.start;

    public final static int stretch = R.id.stretch;

    public final static int submenuarrow = R.id.submenuarrow;

    public final static int submit_area = R.id.submit_area;

    public final static int tabMode = R.id.tabMode;

    /**
     * The tag_ ids are copied the same way as the view ids above them.
     */
    public final static int tag_accessibility_actions = R.id.tag_accessibility_actions;

    public final static int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;

    public final static int tag_accessibility_heading = R.id.tag_accessibility_heading;

    public final static int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;

    public final static int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;

    public final static int tag_transition_group = R.id.tag_transition_group;

    public final static int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;

    public final static int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;

    public final static int test_checkbox_android_button_tint = R.id.test_checkbox_android_button_tint;

    public final static int test_checkbox_app_button_tint = R.id.test_checkbox_app_button_tint;

    public final static int test_radiobutton_android_button_tint = R.id.test_radiobutton_android_button_tint;

    public final static int test_radiobutton_app_button_tint = R.id.test_radiobutton_app_button_tint;

    public final static int text = R.id.text;

    public final static int text2 = R.id.text2;

    public final static int textSpacerNoButtons = R.id.textSpacerNoButtons;

    public final static int textSpacerNoTitle = R.id.textSpacerNoTitle;

    public final static int text_autocomplete = R.id.text_autocomplete;

    public final static int text_extensions = R.id.text_extensions;

    /**
     * text_input_ and textinput_ are two different prefixes that both appear in this class, so
     * text_input_layout and textinput_error belong to separately named R.id fields.
     */
    public final static int text_input_end_icon = R.id.text_input_end_icon;

    public final static int text_input_layout = R.id.text_input_layout;

    public final static int text_input_start_icon = R.id.text_input_start_icon;

    public final static int textinput_counter = R.id.textinput_counter;

    public final static int textinput_error = R.id.textinput_error;

    public final static int textinput_helper_text = R.id.textinput_helper_text;

    public final static int textinput_placeholder = R.id.textinput_placeholder;

    public final static int textinput_prefix_text = R.id.textinput_prefix_text;

    public final static int textinput_suffix_text = R.id.textinput_suffix_text;

    public final static int time = R.id.time;

    public final static int title = R.id.title;

    public final static int titleDividerNoCustom = R.id.titleDividerNoCustom;

    public final static int title_template = R.id.title_template;

    public final static int toolbar = R.id.toolbar;

    public final static int top = R.id.top;

    public final static int topPanel = R.id.topPanel;

    public final static int touch_outside = R.id.touch_outside;

    /**
     * The transition_ ids are likewise plain copies of their R.id fields.
     */
    public final static int transition_current_scene = R.id.transition_current_scene;

    public final static int transition_layout_save = R.id.transition_layout_save;

    public final static int transition_position = R.id.transition_position;

    public final static int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;

    public final static int transition_transform = R.id.transition_transform;

    public final static int unchecked = R.id.unchecked;

    public final static int uniform = R.id.uniform;

    public final static int unlabeled = R.id.unlabeled;

    public final static int up = R.id.up;

    /**
     * uri_input_layout and url_input use different stems, uri and url, so each must be spelled
     * exactly as here.
     */
    public final static int uri_input_layout = R.id.uri_input_layout;

    public final static int url_input = R.id.url_input;

    public final static int username_input = R.id.username_input;

    public final static int username_input_layout = R.id.username_input_layout;

    public final static int view_offset_helper = R.id.view_offset_helper;

    public final static int visible = R.id.visible;

    public final static int withinBounds = R.id.withinBounds;

    public final static int wrap_content = R.id.wrap_content;

    /**
     * zero_corner_chip is the last constant; fields stay in name order, so any new one belongs at
     * its alphabetical place.
     */
    public final static int zero_corner_chip = R.id.zero_corner_chip;
}
