/*
 * Holds a flat table of named int ids as public static final fields, with no methods and no
 * mutable state. Callers read a field by name to get its id. Most fields are set inline and so are
 * compile-time constants. The rest are blank finals that the static initializer at the end fills
 * in. That block runs once when the class is first initialized, so readers fetch those values at
 * run time instead of having them copied in.
 */
package org.dmfs.tasks;

/**
 * List of drawable resource ids found in the apk file.
 */
public final class DrawableIds
{
    /**
     * Each inline initializer here is a constant expression, so javac copies the number into any
     * class that reads the field. Changing a value without recompiling those readers leaves them
     * holding the old number. Values in this run climb with the field order, e.g. 2131230727 here
     * and 2131230728 on the next field.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public final static int abc_action_bar_item_background_material = 2131230728;
    public final static int abc_btn_borderless_material = 2131230729;
    public final static int abc_btn_check_material = 2131230730;
    /**
     * Neighbouring values usually differ by one but sometimes skip, as from 2131230730 to
     * 2131230732. Nothing here keeps the ids contiguous, so code must read the field it needs
     * rather than add an offset to a neighbour's id.
     */
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public final static int abc_btn_colored_material = 2131230734;
    public final static int abc_btn_default_mtrl_shape = 2131230735;
    public final static int abc_btn_radio_material = 2131230736;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public final static int abc_cab_background_internal_bg = 2131230742;
    public final static int abc_cab_background_top_material = 2131230743;
    public final static int abc_cab_background_top_mtrl_alpha = 2131230744;
    public final static int abc_control_background_material = 2131230745;
    public final static int abc_dialog_material_background = 2131230746;
    public final static int abc_edit_text_material = 2131230747;
    public final static int abc_ic_ab_back_material = 2131230748;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230750;
    public final static int abc_ic_clear_material = 2131230751;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
    public final static int abc_ic_go_search_api_material = 2131230753;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131230755;
    public final static int abc_ic_menu_overflow_material = 2131230756;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
    public final static int abc_ic_menu_share_mtrl_alpha = 2131230759;
    public final static int abc_ic_search_api_material = 2131230760;
    public final static int abc_ic_star_black_16dp = 2131230761;
    public final static int abc_ic_star_black_36dp = 2131230762;
    public final static int abc_ic_star_black_48dp = 2131230763;
    public final static int abc_ic_star_half_black_16dp = 2131230764;
    public final static int abc_ic_star_half_black_36dp = 2131230765;
    public final static int abc_ic_star_half_black_48dp = 2131230766;
    public final static int abc_ic_voice_search_api_material = 2131230767;
    public final static int abc_item_background_holo_dark = 2131230768;
    public final static int abc_item_background_holo_light = 2131230769;
    public final static int abc_list_divider_material = 2131230770;
    public final static int abc_list_divider_mtrl_alpha = 2131230771;
    public final static int abc_list_focused_holo = 2131230772;
    public final static int abc_list_longpressed_holo = 2131230773;
    public final static int abc_list_pressed_holo_dark = 2131230774;
    public final static int abc_list_pressed_holo_light = 2131230775;
    public final static int abc_list_selector_background_transition_holo_dark = 2131230776;
    public final static int abc_list_selector_background_transition_holo_light = 2131230777;
    public final static int abc_list_selector_disabled_holo_dark = 2131230778;
    public final static int abc_list_selector_disabled_holo_light = 2131230779;
    public final static int abc_list_selector_holo_dark = 2131230780;
    public final static int abc_list_selector_holo_light = 2131230781;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230782;
    public final static int abc_popup_background_mtrl_mult = 2131230783;
    public final static int abc_ratingbar_indicator_material = 2131230784;
    public final static int abc_ratingbar_material = 2131230785;
    public final static int abc_ratingbar_small_material = 2131230786;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230787;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230788;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230789;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131230790;
    public final static int abc_scrubber_track_mtrl_alpha = 2131230791;
    public final static int abc_seekbar_thumb_material = 2131230792;
    public final static int abc_seekbar_tick_mark_material = 2131230793;
    public final static int abc_seekbar_track_material = 2131230794;
    public final static int abc_spinner_mtrl_am_alpha = 2131230795;
    public final static int abc_spinner_textfield_background_material = 2131230796;
    public final static int abc_switch_thumb_material = 2131230797;
    public final static int abc_switch_track_mtrl_alpha = 2131230798;
    public final static int abc_tab_indicator_material = 2131230799;
    public final static int abc_tab_indicator_mtrl_alpha = 2131230800;
    public final static int abc_text_cursor_material = 2131230801;
    public final static int abc_text_select_handle_left_mtrl_dark = 2131230802;
    public final static int abc_text_select_handle_left_mtrl_light = 2131230803;
    public final static int abc_text_select_handle_middle_mtrl_dark = 2131230804;
    public final static int abc_text_select_handle_middle_mtrl_light = 2131230805;
    public final static int abc_text_select_handle_right_mtrl_dark = 2131230806;
    public final static int abc_text_select_handle_right_mtrl_light = 2131230807;
    public final static int abc_textfield_activated_mtrl_alpha = 2131230808;
    public final static int abc_textfield_default_mtrl_alpha = 2131230809;
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131230810;
    public final static int abc_textfield_search_default_mtrl_alpha = 2131230811;
    public final static int abc_textfield_search_material = 2131230812;
    public final static int abc_vector_test = 2131230813;
    /**
     * Because these are constant expressions they may serve as case labels in a switch over an id,
     * unlike the fields assigned in the static block below.
     */
    public final static int avd_hide_password = 2131230815;
    public final static int avd_show_password = 2131230816;
    public final static int bg_searchview = 2131230821;
    public final static int ic_mtrl_chip_checked_black = 2131230942;
    public final static int ic_mtrl_chip_checked_circle = 2131230943;
    public final static int ic_mtrl_chip_close_circle = 2131230944;
    public final static int ic_tab_due = 2131230958;
    public final static int ic_tab_list = 2131230959;
    public final static int ic_tab_priority = 2131230960;
    public final static int ic_tab_progress = 2131230961;
    public final static int ic_tab_search = 2131230962;
    public final static int ic_tab_start = 2131230963;
    public final static int ic_task_due = 2131230964;
    public final static int ic_task_due_highlight = 2131230965;
    public final static int ic_task_start = 2131230966;
    public final static int ic_task_start_highlight = 2131230967;
    public final static int light_gray = 2131230969;
    public final static int list_activated_holo = 2131230970;
    public final static int list_background_activated = 2131230971;
    public final static int list_background_holo = 2131230972;
    public final static int list_background_pressed = 2131230973;
    public final static int list_background_selected = 2131230974;
    public final static int list_focused_white = 2131230975;
    public final static int list_pressed_white = 2131230976;
    /**
     * The ascending order of values runs through window_overlay at 2131231059, the largest id in
     * the class; the fields after that are no longer sorted by value.
     */
    public final static int mtrl_tabs_default_indicator = 2131231003;
    public final static int navigation_accept = 2131231004;
    public final static int navigation_empty_icon = 2131231005;
    public final static int notification_action_background = 2131231006;
    public final static int notification_bg = 2131231007;
    public final static int notification_bg_low = 2131231008;
    public final static int notification_bg_low_normal = 2131231009;
    public final static int notification_bg_low_pressed = 2131231010;
    public final static int notification_bg_normal = 2131231011;
    public final static int notification_bg_normal_pressed = 2131231012;
    public final static int notification_icon_background = 2131231013;
    public final static int notification_template_icon_bg = 2131231014;
    public final static int notification_template_icon_low_bg = 2131231015;
    public final static int notification_tile_bg = 2131231016;
    public final static int notify_panel_notification_icon_bg = 2131231017;
    public final static int opentasks_popup_background_mtrl_mult = 2131231018;
    public final static int org_dmfs_colorshape_checkbox_white_shape_selector = 2131231021;
    public final static int overlay_bottom = 2131231023;
    public final static int overlay_top = 2131231024;
    public final static int rect_shape = 2131231028;
    public final static int rect_shape_corners = 2131231029;
    public final static int rect_shape_corners_white_insert = 2131231030;
    public final static int selectable_background_white = 2131231032;
    public final static int selectable_list_item = 2131231033;
    public final static int shape_color_circle = 2131231034;
    public final static int tab_indicator_ab_white = 2131231037;
    public final static int tab_selected_focused_white = 2131231038;
    public final static int tab_selected_pressed_white = 2131231039;
    public final static int tab_selected_white = 2131231040;
    public final static int tab_unselected_focused_white = 2131231041;
    public final static int tab_unselected_pressed_white = 2131231042;
    public final static int tab_unselected_white = 2131231043;
    public final static int task_divider = 2131231044;
    public final static int task_due = 2131231045;
    public final static int task_list_widget_screenshot = 2131231046;
    public final static int task_start = 2131231048;
    public final static int text_cursor_white = 2131231050;
    public final static int tooltip_frame_dark = 2131231051;
    public final static int tooltip_frame_light = 2131231052;
    public final static int transparent = 2131231053;
    public final static int vertical_shade_r_to_l = 2131231054;
    public final static int widget_list_item_bg = 2131231057;
    public final static int widget_task_add_button_bg = 2131231058;
    public final static int window_overlay = 2131231059;
    /**
     * From here on, inline constants mix with blank finals declared without a value, in an order
     * that follows neither name nor value, e.g. 2131230855 here is followed by a blank final and
     * then 2131230852.
     */
    public final static int content_save_light = 2131230855;
    /**
     * Blank static final: Java requires exactly one assignment in the static initializer below, so
     * dropping that line or assigning it twice fails compilation. Its value, 2131230854, is set
     * when the class initializes and is not a compile-time constant, so it cannot be a switch case
     * label or an annotation argument.
     */
    public final static int content_remove_light;
    public final static int content_remove;
    public final static int content_new_light = 2131230852;
    public final static int content_edit;
    public final static int content_discard;
    public final static int complete_task_background_overlay;
    public final static int org_dmfs_colorshape_checkbox_selector_dark;
    public final static int org_dmfs_colorshape_checkbox_selector_light;
    /**
     * Inline constants resume here and behave like those at the top of the class: their numbers
     * are fixed at compile time in every reader.
     */
    public final static int dmfs_colorpicker_dialog_background = 2131230863;
    public final static int design_ic_visibility_off = 2131230859;
    public final static int design_ic_visibility = 2131230858;
    public final static int design_fab_background = 2131230857;
    public final static int design_snackbar_background = 2131230861;
    public final static int design_password_eye = 2131230860;
    public final static int design_bottom_navigation_item_background = 2131230856;
    /**
     * These inline ids fall between 2131230881 and 2131230911 without being consecutive. No value
     * in the class is shared by two fields, so each id maps back to a single field name.
     */
    public final static int ic_24_account_circle_black50 = 2131230881;
    public final static int ic_24_cancel_circle_black50 = 2131230886;
    public final static int ic_24_drag_handle_black50 = 2131230892;
    public final static int ic_24_opentasks = 2131230898;
    public final static int ic_24_plus_black50 = 2131230900;
    public final static int ic_24_remove_circle_black50 = 2131230902;
    public final static int ic_24_settings_black50 = 2131230903;
    public final static int ic_24_undo_black50 = 2131230910;
    public final static int ic_24_undo_white = 2131230911;
    public final static int ic_opentasks_adaptive_fg = 2131230946;
    /**
     * Another run of blank finals, declared in descending name order. The static block assigns
     * them in ascending value order instead, e.g. ic_history gets 2131230940 there, before
     * ic_notification gets 2131230945.
     */
    public final static int ic_notification;
    public final static int ic_history;
    public final static int ic_detail_visibility;
    public final static int ic_detail_url;
    public final static int ic_detail_status;
    public final static int ic_detail_start;
    public final static int ic_detail_progress;
    public final static int ic_detail_priority;
    public final static int ic_detail_location;
    public final static int ic_detail_list;
    public final static int ic_detail_due;
    public final static int ic_detail_description;
    /**
     * Inline and blank fields alternate in this group. ic_detail_delay_1h and its inverse are
     * constants, while ic_detail_delay_1d_inverse just below is blank. It takes 2131230927 from
     * the static block, which places it between the inline 2131230926 and 2131230928.
     */
    public final static int ic_detail_delay_1h_inverse = 2131230929;
    public final static int ic_detail_delay_1h = 2131230928;
    public final static int ic_detail_delay_1d_inverse;
    public final static int ic_detail_delay_1d = 2131230926;
    public final static int ic_detail_completed;
    public final static int ic_detail_checklist;
    /**
     * ic_dashboard is blank and is set to 2131230923, one above the inline 2131230922 of
     * ic_checkmark_light.
     */
    public final static int ic_dashboard;
    public final static int ic_checkmark_light = 2131230922;
    public final static int ic_checkmark_dark = 2131230921;
    public final static int ic_checkmark_blank = 2131230920;
    public final static int ic_action_search = 2131230919;
    public final static int ic_action_complete;
    public final static int ic_action_add = 2131230915;
    /**
     * The last four fields are all blank finals. Any field added after them without an initializer
     * also needs a matching assignment in the static block, or compilation fails.
     */
    public final static int task_progress_background_shade;
    public final static int oval_shape;
    public final static int ic_pin_off_white_24dp;
    public final static int ic_pin_white_24dp;

    /**
     * Runs once, during class initialization. Reading a blank field triggers that initialization,
     * while reading an inline constant does not, because its number is already compiled into the
     * reader. The block assigns each of the 28 blank finals exactly once, in ascending order of
     * value, so ordinary reads after initialization see these numbers rather than the default 0.
     */
    static
    {
        // The assignment order here need not match the declaration order. Java only requires each
        // blank final to be definitely assigned once before the block ends.
        complete_task_background_overlay = 2131230849;
        content_discard = 2131230850;
        content_edit = 2131230851;
        content_remove = 2131230853;
        content_remove_light = 2131230854;
        // ic_action_complete gets 2131230917, between the inline ic_action_add at 2131230915 and
        // ic_action_search at 2131230919.
        ic_action_complete = 2131230917;
        ic_dashboard = 2131230923;
        ic_detail_checklist = 2131230924;
        ic_detail_completed = 2131230925;
        ic_detail_delay_1d_inverse = 2131230927;
        ic_detail_description = 2131230930;
        ic_detail_due = 2131230931;
        ic_detail_list = 2131230932;
        ic_detail_location = 2131230933;
        ic_detail_priority = 2131230934;
        ic_detail_progress = 2131230935;
        ic_detail_start = 2131230936;
        ic_detail_status = 2131230937;
        ic_detail_url = 2131230938;
        ic_detail_visibility = 2131230939;
        ic_history = 2131230940;
        ic_notification = 2131230945;
        // The two pin ids take consecutive values, 2131230947 and 2131230948, directly after the
        // inline ic_opentasks_adaptive_fg at 2131230946.
        ic_pin_off_white_24dp = 2131230947;
        ic_pin_white_24dp = 2131230948;
        org_dmfs_colorshape_checkbox_selector_dark = 2131231019;
        org_dmfs_colorshape_checkbox_selector_light = 2131231020;
        oval_shape = 2131231022;
        // Last assignment: 2131231047 lies between the inline task_list_widget_screenshot at
        // 2131231046 and task_start at 2131231048.
        task_progress_background_shade = 2131231047;
    }
}
