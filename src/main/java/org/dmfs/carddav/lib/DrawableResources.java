/*
 * Holds Android drawable resource IDs as named compile-time int constants for passing to resource
 * lookups; the class has no methods, instances or mutable state. Every value carries the 0x7F08
 * prefix, so only the low 16 bits, the entry index, tell them apart: 0x7F080007 is entry 0x0007.
 * The values must match the resource table built with the app, or a lookup fetches a different
 * drawable or throws Resources.NotFoundException for an unknown ID.
 */
package org.dmfs.carddav.lib;

/**
 * Drawable resource IDs. Only use it to refer to resource IDs.
 */
public final class DrawableResources
{
	/**
	 * Like all constants here, this value is inlined at compile time into the code that uses it,
	 * so editing it without rebuilding every user leaves those users on the old ID.
	 */
	public final static int abc_ab_share_pack_mtrl_alpha = 0x7F080007;
	public final static int abc_action_bar_item_background_material = 0x7F080008;
	public final static int abc_btn_borderless_material = 0x7F080009;
	public final static int abc_btn_check_material = 0x7F08000A;
	public final static int abc_btn_check_material_anim = 0x7F08000B;
	public final static int abc_btn_check_to_on_mtrl_000 = 0x7F08000C;
	public final static int abc_btn_check_to_on_mtrl_015 = 0x7F08000D;
	public final static int abc_btn_colored_material = 0x7F08000E;
	public final static int abc_btn_default_mtrl_shape = 0x7F08000F;
	public final static int abc_btn_radio_material = 0x7F080010;
	public final static int abc_btn_radio_material_anim = 0x7F080011;
	public final static int abc_btn_radio_to_on_mtrl_000 = 0x7F080012;
	public final static int abc_btn_radio_to_on_mtrl_015 = 0x7F080013;
	public final static int abc_btn_switch_to_on_mtrl_00001 = 0x7F080014;
	public final static int abc_btn_switch_to_on_mtrl_00012 = 0x7F080015;
	public final static int abc_cab_background_internal_bg = 0x7F080016;
	public final static int abc_cab_background_top_material = 0x7F080017;
	public final static int abc_cab_background_top_mtrl_alpha = 0x7F080018;
	public final static int abc_control_background_material = 0x7F080019;
	public final static int abc_dialog_material_background = 0x7F08001A;
	public final static int abc_edit_text_material = 0x7F08001B;
	public final static int abc_ic_ab_back_material = 0x7F08001C;
	public final static int abc_ic_arrow_drop_right_black_24dp = 0x7F08001E;
	public final static int abc_ic_clear_material = 0x7F08001F;
	public final static int abc_ic_commit_search_api_mtrl_alpha = 0x7F080020;
	public final static int abc_ic_go_search_api_material = 0x7F080021;
	public final static int abc_ic_menu_copy_mtrl_am_alpha = 0x7F080022;
	public final static int abc_ic_menu_cut_mtrl_alpha = 0x7F080023;
	public final static int abc_ic_menu_overflow_material = 0x7F080024;
	public final static int abc_ic_menu_paste_mtrl_am_alpha = 0x7F080025;
	public final static int abc_ic_menu_selectall_mtrl_alpha = 0x7F080026;
	public final static int abc_ic_menu_share_mtrl_alpha = 0x7F080027;
	public final static int abc_ic_search_api_material = 0x7F080028;
	public final static int abc_ic_star_black_16dp = 0x7F080029;
	public final static int abc_ic_star_black_36dp = 0x7F08002A;
	public final static int abc_ic_star_black_48dp = 0x7F08002B;
	public final static int abc_ic_star_half_black_16dp = 0x7F08002C;
	public final static int abc_ic_star_half_black_36dp = 0x7F08002D;
	public final static int abc_ic_star_half_black_48dp = 0x7F08002E;
	public final static int abc_ic_voice_search_api_material = 0x7F08002F;
	public final static int abc_item_background_holo_dark = 0x7F080030;
	public final static int abc_item_background_holo_light = 0x7F080031;
	public final static int abc_list_divider_material = 0x7F080032;
	public final static int abc_list_divider_mtrl_alpha = 0x7F080033;
	public final static int abc_list_focused_holo = 0x7F080034;
	public final static int abc_list_longpressed_holo = 0x7F080035;
	public final static int abc_list_pressed_holo_dark = 0x7F080036;
	public final static int abc_list_pressed_holo_light = 0x7F080037;
	public final static int abc_list_selector_background_transition_holo_dark = 0x7F080038;
	public final static int abc_list_selector_background_transition_holo_light = 0x7F080039;
	public final static int abc_list_selector_disabled_holo_dark = 0x7F08003A;
	public final static int abc_list_selector_disabled_holo_light = 0x7F08003B;
	public final static int abc_list_selector_holo_dark = 0x7F08003C;
	public final static int abc_list_selector_holo_light = 0x7F08003D;
	public final static int abc_menu_hardkey_panel_mtrl_mult = 0x7F08003E;
	public final static int abc_popup_background_mtrl_mult = 0x7F08003F;
	public final static int abc_ratingbar_indicator_material = 0x7F080040;
	public final static int abc_ratingbar_material = 0x7F080041;
	public final static int abc_ratingbar_small_material = 0x7F080042;
	public final static int abc_scrubber_control_off_mtrl_alpha = 0x7F080043;
	public final static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F080044;
	public final static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F080045;
	public final static int abc_scrubber_primary_mtrl_alpha = 0x7F080046;
	public final static int abc_scrubber_track_mtrl_alpha = 0x7F080047;
	public final static int abc_seekbar_thumb_material = 0x7F080048;
	public final static int abc_seekbar_tick_mark_material = 0x7F080049;
	public final static int abc_seekbar_track_material = 0x7F08004A;
	public final static int abc_spinner_mtrl_am_alpha = 0x7F08004B;
	public final static int abc_spinner_textfield_background_material = 0x7F08004C;
	public final static int abc_switch_thumb_material = 0x7F08004D;
	public final static int abc_switch_track_mtrl_alpha = 0x7F08004E;
	public final static int abc_tab_indicator_material = 0x7F08004F;
	public final static int abc_tab_indicator_mtrl_alpha = 0x7F080050;
	public final static int abc_text_cursor_material = 0x7F080051;
	public final static int abc_text_select_handle_left_mtrl_dark = 0x7F080052;
	public final static int abc_text_select_handle_left_mtrl_light = 0x7F080053;
	public final static int abc_text_select_handle_middle_mtrl_dark = 0x7F080054;
	public final static int abc_text_select_handle_middle_mtrl_light = 0x7F080055;
	public final static int abc_text_select_handle_right_mtrl_dark = 0x7F080056;
	public final static int abc_text_select_handle_right_mtrl_light = 0x7F080057;
	public final static int abc_textfield_activated_mtrl_alpha = 0x7F080058;
	public final static int abc_textfield_default_mtrl_alpha = 0x7F080059;
	public final static int abc_textfield_search_activated_mtrl_alpha = 0x7F08005A;
	public final static int abc_textfield_search_default_mtrl_alpha = 0x7F08005B;
	public final static int abc_textfield_search_material = 0x7F08005C;
	public final static int abc_vector_test = 0x7F08005D;
	public final static int avd_hide_password = 0x7F08005F;
	public final static int avd_show_password = 0x7F080060;
	public final static int bg_card_dark = 0x7F080064;
	public final static int btn_checkbox_checked_mtrl = 0x7F080066;
	public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F080067;
	public final static int btn_checkbox_unchecked_mtrl = 0x7F080068;
	public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F080069;
	public final static int btn_radio_off_mtrl = 0x7F08006A;
	public final static int btn_radio_off_to_on_mtrl_animation = 0x7F08006B;
	public final static int btn_radio_on_mtrl = 0x7F08006C;
	public final static int btn_radio_on_to_off_mtrl_animation = 0x7F08006D;
	public final static int common_full_open_on_phone = 0x7F08006E;
	/**
	 * The common_google_signin_btn_ constants run contiguously from entry 0x006F to 0x0080,
	 * eighteen values, one per line.
	 */
	public final static int common_google_signin_btn_icon_dark = 0x7F08006F;
	public final static int common_google_signin_btn_icon_dark_focused = 0x7F080070;
	public final static int common_google_signin_btn_icon_dark_normal = 0x7F080071;
	public final static int common_google_signin_btn_icon_dark_normal_background = 0x7F080072;
	public final static int common_google_signin_btn_icon_disabled = 0x7F080073;
	public final static int common_google_signin_btn_icon_light = 0x7F080074;
	public final static int common_google_signin_btn_icon_light_focused = 0x7F080075;
	public final static int common_google_signin_btn_icon_light_normal = 0x7F080076;
	public final static int common_google_signin_btn_icon_light_normal_background = 0x7F080077;
	public final static int common_google_signin_btn_text_dark = 0x7F080078;
	public final static int common_google_signin_btn_text_dark_focused = 0x7F080079;
	public final static int common_google_signin_btn_text_dark_normal = 0x7F08007A;
	public final static int common_google_signin_btn_text_dark_normal_background = 0x7F08007B;
	public final static int common_google_signin_btn_text_disabled = 0x7F08007C;
	public final static int common_google_signin_btn_text_light = 0x7F08007D;
	public final static int common_google_signin_btn_text_light_focused = 0x7F08007E;
	public final static int common_google_signin_btn_text_light_normal = 0x7F08007F;
	public final static int common_google_signin_btn_text_light_normal_background = 0x7F080080;
	public final static int content_remove = 0x7F080085;
	public final static int design_bottom_navigation_item_background = 0x7F080088;
	public final static int design_fab_background = 0x7F080089;
	public final static int design_ic_visibility = 0x7F08008A;
	public final static int design_ic_visibility_off = 0x7F08008B;
	public final static int design_password_eye = 0x7F08008C;
	public final static int design_snackbar_background = 0x7F08008D;
	public final static int dialog_button_background = 0x7F08008E;
	public final static int dmfs_colorpicker_dialog_background = 0x7F08008F;
	/**
	 * The eye variants take eight consecutive entries, 0x0090 through 0x0097.
	 */
	public final static int eye = 0x7F080090;
	public final static int eye_black = 0x7F080091;
	public final static int eye_black_25 = 0x7F080092;
	public final static int eye_black_75 = 0x7F080093;
	public final static int eye_gray = 0x7F080094;
	public final static int eye_white = 0x7F080095;
	public final static int eye_white_25 = 0x7F080096;
	public final static int eye_white_75 = 0x7F080097;
	public final static int fastmail = 0x7F080098;
	public final static int fruux = 0x7F080099;
	public final static int gmx = 0x7F08009A;
	public final static int googleg_disabled_color_18 = 0x7F08009B;
	public final static int googleg_standard_color_18 = 0x7F08009C;
	public final static int gradient1 = 0x7F08009D;
	public final static int ic_24_account_add_white = 0x7F0800A0;
	public final static int ic_24_account_circle_white = 0x7F0800A2;
	public final static int ic_24_account_remove_white = 0x7F0800A4;
	public final static int ic_24_arrow_back_white = 0x7F0800A5;
	public final static int ic_24_cancel_white = 0x7F0800A7;
	public final static int ic_24_contacts_import_white = 0x7F0800A8;
	public final static int ic_24_debug_white = 0x7F0800AA;
	public final static int ic_24_device_debug_white = 0x7F0800AB;
	public final static int ic_24_edit_white50 = 0x7F0800AD;
	public final static int ic_24_info_hollow_white = 0x7F0800B0;
	public final static int ic_24_minus_white = 0x7F0800B1;
	public final static int ic_24_palette_black50 = 0x7F0800B3;
	public final static int ic_24_plus_white = 0x7F0800B5;
	public final static int ic_24_settings_black50 = 0x7F0800B7;
	public final static int ic_24_settings_white = 0x7F0800B8;
	public final static int ic_24_sync_black50 = 0x7F0800B9;
	public final static int ic_24_sync_disabled_white = 0x7F0800BA;
	public final static int ic_24_sync_white = 0x7F0800BB;
	public final static int ic_24_today_white = 0x7F0800BD;
	public final static int ic_24_visibility_black50 = 0x7F0800C0;
	public final static int ic_action_collapse_dark = 0x7F0800C4;
	public final static int ic_action_expand_dark = 0x7F0800C6;
	public final static int ic_mtrl_checked_circle = 0x7F0800DD;
	public final static int ic_mtrl_chip_checked_black = 0x7F0800DE;
	public final static int ic_mtrl_chip_checked_circle = 0x7F0800DF;
	public final static int ic_mtrl_chip_close_circle = 0x7F0800E0;
	public final static int ic_show_dots = 0x7F0800E5;
	public final static int ic_show_dots_dark = 0x7F0800E6;
	public final static int ic_show_dots_light = 0x7F0800E7;
	public final static int ic_show_password_indicator = 0x7F0800E8;
	public final static int ic_show_password_indicator_dark = 0x7F0800E9;
	public final static int ic_show_password_indicator_light = 0x7F0800EA;
	public final static int ic_show_plaintext = 0x7F0800EB;
	public final static int ic_show_plaintext_dark = 0x7F0800EC;
	public final static int ic_show_plaintext_light = 0x7F0800ED;
	public final static int icon = 0x7F0800F8;
	public final static int mail_de = 0x7F080106;
	public final static int mailbox_org = 0x7F080107;
	public final static int mailcom = 0x7F080108;
	public final static int material_ic_calendar_black_24dp = 0x7F080109;
	public final static int material_ic_clear_black_24dp = 0x7F08010A;
	public final static int material_ic_edit_black_24dp = 0x7F08010B;
	public final static int material_ic_keyboard_arrow_left_black_24dp = 0x7F08010C;
	public final static int material_ic_keyboard_arrow_right_black_24dp = 0x7F08010D;
	public final static int material_ic_menu_arrow_down_black_24dp = 0x7F08010E;
	public final static int material_ic_menu_arrow_up_black_24dp = 0x7F08010F;
	public final static int memotoo = 0x7F080110;
	public final static int miniicon = 0x7F080111;
	public final static int more_button_dark = 0x7F080112;
	public final static int mtrl_dialog_background = 0x7F080113;
	public final static int mtrl_dropdown_arrow = 0x7F080114;
	public final static int mtrl_ic_arrow_drop_down = 0x7F080115;
	public final static int mtrl_ic_arrow_drop_up = 0x7F080116;
	public final static int mtrl_ic_cancel = 0x7F080117;
	public final static int mtrl_ic_error = 0x7F080118;
	public final static int mtrl_popupmenu_background = 0x7F080119;
	public final static int mtrl_popupmenu_background_dark = 0x7F08011A;
	public final static int mtrl_tabs_default_indicator = 0x7F08011B;
	public final static int navigation_empty_icon = 0x7F08011D;
	public final static int notification_action_background = 0x7F08011E;
	public final static int notification_bg = 0x7F08011F;
	public final static int notification_bg_low = 0x7F080120;
	public final static int notification_bg_low_normal = 0x7F080121;
	public final static int notification_bg_low_pressed = 0x7F080122;
	public final static int notification_bg_normal = 0x7F080123;
	public final static int notification_bg_normal_pressed = 0x7F080124;
	public final static int notification_icon_background = 0x7F080125;
	public final static int notification_template_icon_bg = 0x7F080126;
	public final static int notification_template_icon_low_bg = 0x7F080127;
	public final static int notification_tile_bg = 0x7F080128;
	public final static int notify_panel_notification_icon_bg = 0x7F080129;
	public final static int org_dmfs_colorshape_checkbox_white_shape_selector = 0x7F08012D;
	public final static int password_ic_show_dots = 0x7F080131;
	public final static int password_ic_show_plaintext = 0x7F080132;
	public final static int posteo = 0x7F080133;
	/**
	 * w_k is declared out of numeric order: its entry 0x014F lies between tooltip_frame_light at
	 * 0x014C and web_de at 0x0150, not between its neighbours in the file, so code that sorts,
	 * walks or range-checks these IDs must go by their values, not by their position here.
	 */
	public final static int w_k = 0x7F08014F;
	public final static int rect_shape_corners = 0x7F080135;
	public final static int rect_shape_corners_white_insert = 0x7F080136;
	public final static int sarenet = 0x7F080137;
	public final static int shape_filled_circle = 0x7F08013B;
	public final static int social_person = 0x7F08013C;
	public final static int test_custom_background = 0x7F080149;
	public final static int tooltip_frame_dark = 0x7F08014B;
	public final static int tooltip_frame_light = 0x7F08014C;
	/**
	 * Entry 0x0150 is the largest drawable ID in this class; a new constant has to take the ID the
	 * resource build assigns, not just the next number after this one.
	 */
	public final static int web_de = 0x7F080150;
}
