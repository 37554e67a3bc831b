/*
 * Holds a flat table of named public static final int constants, with no methods and no instance
 * state, so every use is a static read such as DrawableIds.eye. All but two constants are
 * initialised in their own declarations with literal values, which makes them compile-time
 * constants that javac copies straight into any class that reads them. The two declared without a
 * value are filled in by the static block at the end, so reads of them go through this class at
 * run time and trigger its initialization. Counting those two, the values rise strictly in
 * declaration order from 2131230727 to 2131231056, so no two constants share a value.
 */
package org.dmfs.caldav.lib;

/**
 * Being final, the class cannot be subclassed; since it declares no constructor, the compiler
 * supplies a public no-argument one, and any instance made with it carries no state of its own.
 */
public final class DrawableIds {

    /**
     * The initializer is a constant expression, so a class that reads this field gets the literal
     * 2131230727 compiled into its own bytecode. If the value is changed here, classes compiled
     * earlier keep the old number until they are recompiled. The same holds for every other field
     * declared with a value, and all of them can serve as switch case labels or annotation element
     * values.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public final static int abc_action_bar_item_background_material = 2131230728;
    public final static int abc_btn_borderless_material = 2131230729;
    public final static int abc_btn_check_material = 2131230730;
    public final static int abc_btn_check_material_anim = 2131230731;
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public final static int abc_btn_colored_material = 2131230734;
    public final static int abc_btn_default_mtrl_shape = 2131230735;
    public final static int abc_btn_radio_material = 2131230736;
    public final static int abc_btn_radio_material_anim = 2131230737;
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
    public final static int abc_ic_ab_back_mtrl_am_alpha = 2131230749;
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
    /**
     * This is the end of the first run of consecutive values, which climbs by one from 2131230727
     * at the top to 2131230813 here.
     */
    public final static int abc_vector_test = 2131230813;
    /**
     * The value jumps from 2131230813 to 2131230815; no constant in this class, including the two
     * set in the static block, uses 2131230814.
     */
    public final static int avd_hide_password = 2131230815;
    public final static int avd_show_password = 2131230816;
    /**
     * Another jump, from 2131230816 to 2131230820, and the next line skips 2131230821; the values
     * stay ascending but are not contiguous from here on.
     */
    public final static int bg_card_dark = 2131230820;
    public final static int btn_checkbox_checked_mtrl = 2131230822;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230823;
    public final static int btn_checkbox_unchecked_mtrl = 2131230824;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230825;
    public final static int btn_radio_off_mtrl = 2131230826;
    public final static int btn_radio_off_to_on_mtrl_animation = 2131230827;
    public final static int btn_radio_on_mtrl = 2131230828;
    public final static int btn_radio_on_to_off_mtrl_animation = 2131230829;
    public final static int common_full_open_on_phone = 2131230830;
    public final static int common_google_signin_btn_icon_dark = 2131230831;
    public final static int common_google_signin_btn_icon_dark_focused = 2131230832;
    public final static int common_google_signin_btn_icon_dark_normal = 2131230833;
    public final static int common_google_signin_btn_icon_dark_normal_background = 2131230834;
    public final static int common_google_signin_btn_icon_disabled = 2131230835;
    public final static int common_google_signin_btn_icon_light = 2131230836;
    public final static int common_google_signin_btn_icon_light_focused = 2131230837;
    public final static int common_google_signin_btn_icon_light_normal = 2131230838;
    public final static int common_google_signin_btn_icon_light_normal_background = 2131230839;
    public final static int common_google_signin_btn_text_dark = 2131230840;
    public final static int common_google_signin_btn_text_dark_focused = 2131230841;
    public final static int common_google_signin_btn_text_dark_normal = 2131230842;
    public final static int common_google_signin_btn_text_dark_normal_background = 2131230843;
    public final static int common_google_signin_btn_text_disabled = 2131230844;
    public final static int common_google_signin_btn_text_light = 2131230845;
    public final static int common_google_signin_btn_text_light_focused = 2131230846;
    public final static int common_google_signin_btn_text_light_normal = 2131230847;
    public final static int common_google_signin_btn_text_light_normal_background = 2131230848;
    /**
     * After 2131230848 the sequence resumes at 2131230853, so this is the first value of a new
     * run.
     */
    public final static int content_remove = 2131230853;
    public final static int design_bottom_navigation_item_background = 2131230856;
    public final static int design_fab_background = 2131230857;
    public final static int design_ic_visibility = 2131230858;
    public final static int design_ic_visibility_off = 2131230859;
    public final static int design_password_eye = 2131230860;
    public final static int design_snackbar_background = 2131230861;
    public final static int dialog_button_background = 2131230862;
    public final static int dmfs_colorpicker_dialog_background = 2131230863;
    public final static int eye = 2131230864;
    public final static int eye_black = 2131230865;
    public final static int eye_black_25 = 2131230866;
    public final static int eye_black_75 = 2131230867;
    public final static int eye_gray = 2131230868;
    public final static int eye_white = 2131230869;
    public final static int eye_white_25 = 2131230870;
    public final static int eye_white_75 = 2131230871;
    public final static int fastmail = 2131230872;
    public final static int fruux = 2131230873;
    public final static int gmx = 2131230874;
    public final static int googleg_disabled_color_18 = 2131230875;
    public final static int googleg_standard_color_18 = 2131230876;
    public final static int gradient1 = 2131230877;
    public final static int huebar = 2131230878;
    /**
     * From here the values step unevenly (2131230880, 2131230882, 2131230884, 2131230885,
     * 2131230887), while declaration order still follows ascending value.
     */
    public final static int ic_24_account_add_white = 2131230880;
    public final static int ic_24_account_circle_white = 2131230882;
    public final static int ic_24_account_remove_white = 2131230884;
    public final static int ic_24_arrow_back_white = 2131230885;
    public final static int ic_24_cancel_white = 2131230887;
    public final static int ic_24_contacts_import_white = 2131230888;
    public final static int ic_24_debug_white = 2131230890;
    public final static int ic_24_device_debug_white = 2131230891;
    public final static int ic_24_edit_white50 = 2131230893;
    public final static int ic_24_info_hollow_white = 2131230896;
    public final static int ic_24_minus_white = 2131230897;
    public final static int ic_24_palette_black50 = 2131230899;
    public final static int ic_24_plus_white = 2131230901;
    public final static int ic_24_settings_black50 = 2131230903;
    public final static int ic_24_settings_white = 2131230904;
    public final static int ic_24_sync_black50 = 2131230905;
    public final static int ic_24_sync_disabled_white = 2131230906;
    public final static int ic_24_sync_white = 2131230907;
    public final static int ic_24_today_white = 2131230909;
    /**
     * Last field with a literal before the two blank finals; its value 2131230912 sits directly
     * below the 2131230913 and 2131230914 that the static block assigns, so the order stays
     * ascending once those are counted.
     */
    public final static int ic_24_visibility_black50 = 2131230912;
    /**
     * Declared without an initializer, this is a blank final and not a constant variable, so it
     * cannot appear as a switch case label or an annotation value. The compiler demands that the
     * static block assign it exactly once. Until that block runs it holds the default 0, which
     * only code running during this class's own initialization could see, and no field initializer
     * here reads it.
     */
    public final static int ic_32_caldav_sync_white;
    /**
     * Same as the field above: a blank final, so any reference from another class reads it from
     * this class when the code runs instead of inlining a copy, and the first such read causes
     * this class to be initialized.
     */
    public final static int ic_32_opentasks_white;
    /**
     * Resumes the literal-initialised fields at 2131230916, leaving 2131230915 unused between this
     * and the static block's 2131230914.
     */
    public final static int ic_action_collapse_dark = 2131230916;
    public final static int ic_action_expand_dark = 2131230918;
    /**
     * Jumps from 2131230918 on the previous line to 2131230941; the four constants from here on
     * take consecutive values up to 2131230944.
     */
    public final static int ic_mtrl_checked_circle = 2131230941;
    public final static int ic_mtrl_chip_checked_black = 2131230942;
    public final static int ic_mtrl_chip_checked_circle = 2131230943;
    public final static int ic_mtrl_chip_close_circle = 2131230944;
    /**
     * Nine consecutive values, 2131230949 to 2131230957, run through these three groups of plain,
     * dark and light variants.
     */
    public final static int ic_show_dots = 2131230949;
    public final static int ic_show_dots_dark = 2131230950;
    public final static int ic_show_dots_light = 2131230951;
    public final static int ic_show_password_indicator = 2131230952;
    public final static int ic_show_password_indicator_dark = 2131230953;
    public final static int ic_show_password_indicator_light = 2131230954;
    public final static int ic_show_plaintext = 2131230955;
    public final static int ic_show_plaintext_dark = 2131230956;
    public final static int ic_show_plaintext_light = 2131230957;
    /**
     * Stands alone at 2131230968, with eleven unused values on either side of it: after 2131230957
     * and before 2131230982 on the next line.
     */
    public final static int icon = 2131230968;
    public final static int mail_de = 2131230982;
    public final static int mailbox_org = 2131230983;
    public final static int mailcom = 2131230984;
    /**
     * Seven consecutive values from 2131230985 through 2131230991 cover these entries, and the run
     * continues past them to 2131231003.
     */
    public final static int material_ic_calendar_black_24dp = 2131230985;
    public final static int material_ic_clear_black_24dp = 2131230986;
    public final static int material_ic_edit_black_24dp = 2131230987;
    public final static int material_ic_keyboard_arrow_left_black_24dp = 2131230988;
    public final static int material_ic_keyboard_arrow_right_black_24dp = 2131230989;
    public final static int material_ic_menu_arrow_down_black_24dp = 2131230990;
    public final static int material_ic_menu_arrow_up_black_24dp = 2131230991;
    public final static int memotoo = 2131230992;
    public final static int miniicon = 2131230993;
    public final static int more_button_dark = 2131230994;
    public final static int mtrl_dialog_background = 2131230995;
    public final static int mtrl_dropdown_arrow = 2131230996;
    public final static int mtrl_ic_arrow_drop_down = 2131230997;
    public final static int mtrl_ic_arrow_drop_up = 2131230998;
    public final static int mtrl_ic_cancel = 2131230999;
    public final static int mtrl_ic_error = 2131231000;
    public final static int mtrl_popupmenu_background = 2131231001;
    public final static int mtrl_popupmenu_background_dark = 2131231002;
    public final static int mtrl_tabs_default_indicator = 2131231003;
    /**
     * Restarts at 2131231005 after skipping 2131231004, then climbs by one up to 2131231017.
     */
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
    /**
     * Jumps from 2131231017 to 2131231021, skipping three values.
     */
    public final static int org_dmfs_colorshape_checkbox_white_shape_selector = 2131231021;
    public final static int password_ic_show_dots = 2131231025;
    public final static int password_ic_show_plaintext = 2131231026;
    public final static int posteo = 2131231027;
    public final static int rect_shape_corners = 2131231029;
    public final static int rect_shape_corners_white_insert = 2131231030;
    public final static int sarenet = 2131231031;
    public final static int shape_filled_circle = 2131231035;
    public final static int social_person = 2131231036;
    public final static int test_custom_background = 2131231049;
    public final static int tooltip_frame_dark = 2131231051;
    public final static int tooltip_frame_light = 2131231052;
    /**
     * Holds 2131231055, a jump of three from 2131231052 on the previous line.
     */
    public final static int w_k = 2131231055;
    /**
     * Largest value in the table at 2131231056; a new constant placed after it with a higher value
     * keeps the strictly ascending order that the rest of the list has.
     */
    public final static int web_de = 2131231056;

    // assigned at class initialization, so these two are not compile-time constants
    static {
        // The static block runs once, when the class is initialized. The fields with literal
        // constant values already hold those values at that point, so only these two assignments
        // take effect here. 2131230913 is exactly one above ic_24_visibility_black50 (2131230912),
        // matching where the field is declared in the list.
        ic_32_caldav_sync_white = 2131230913;
        // Set to 2131230914, one above its neighbour in the block. Dropping this line, or
        // assigning the field a second time anywhere, would be a compile error because a blank
        // final static field must be definitely assigned exactly once in static initialization.
        ic_32_opentasks_white = 2131230914;
    }

}
