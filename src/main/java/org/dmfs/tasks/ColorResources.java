/*
 * Holds 155 named int values as public static fields for other code to read by name. Most are
 * fixed by a literal in their declaration and so are compile-time constants. Seven are blank
 * finals that get their values only when the static block runs during class initialization. The
 * two kinds behave differently for callers: the first is copied into the code that reads it, the
 * second is read from this class at run time, so check which kind a field is before changing its
 * value.
 */
package org.dmfs.tasks;

/**
 * Declared final and with no constructor of its own, so the compiler supplies a public no-argument
 * one; an instance would carry no state, since every field is static.
 */
public final class ColorResources
{

    /**
     * A literal initializer makes this a constant variable: javac inlines the value into every
     * class that names it, so after a change those classes must be recompiled, and the field may
     * be used as a switch case label or annotation value.
     */
    public final static int highlighted_text_material_dark = 0x7f060076;
    public final static int abc_secondary_text_material_dark = 0x7f060011;
    public final static int mtrl_scrim_color = 0x7f0600cb;
    public final static int secondary_text_default_material_light = 0x7f0600ee;
    public final static int abc_btn_colored_text_material = 0x7f060003;
    public final static int bright_foreground_inverse_material_light = 0x7f060025;
    public final static int mtrl_tabs_colored_ripple_color = 0x7f0600cc;
    public final static int material_blue_grey_900 = 0x7f060088;
    public final static int material_grey_800 = 0x7f060090;
    public final static int cardview_shadow_start_color = 0x7f060032;
    public final static int material_grey_300 = 0x7f06008d;
    public final static int background_floating_material_dark = 0x7f06001e;
    public final static int notification_icon_bg_color = 0x7f0600d8;
    public final static int material_blue_grey_800 = 0x7f060087;
    public final static int mtrl_tabs_icon_color_selector = 0x7f0600cd;
    public final static int secondary_text_disabled_material_dark = 0x7f0600ef;
    public final static int material_grey_850 = 0x7f060091;
    public final static int primary_text_disabled_material_light = 0x7f0600e6;
    public final static int material_grey_50 = 0x7f06008e;
    public final static int design_fab_stroke_end_inner_color = 0x7f060064;
    public final static int mtrl_text_btn_text_color_selector = 0x7f0600d1;
    public final static int material_grey_100 = 0x7f06008c;
    public final static int ripple_material_dark = 0x7f0600eb;
    public final static int mtrl_btn_transparent_bg_color = 0x7f0600af;
    public final static int abc_btn_colored_borderless_text_material = 0x7f060002;
    public final static int dim_foreground_disabled_material_light = 0x7f06006c;
    public final static int abc_hint_foreground_material_light = 0x7f060008;
    public final static int bright_foreground_material_dark = 0x7f060026;
    public final static int mtrl_bottom_nav_colored_item_tint = 0x7f0600a4;
    public final static int design_fab_shadow_start_color = 0x7f060063;
    public final static int material_grey_900 = 0x7f060092;
    public final static int abc_background_cache_hint_selector_material_dark = 0x7f060000;
    public final static int bright_foreground_disabled_material_dark = 0x7f060022;
    public final static int notification_material_background_media_default_color = 0x7f0600d9;
    public final static int abc_primary_text_material_light = 0x7f06000c;
    public final static int mtrl_btn_stroke_color_selector = 0x7f0600aa;
    public final static int abc_primary_text_material_dark = 0x7f06000b;
    public final static int foreground_material_light = 0x7f060075;
    public final static int bright_foreground_inverse_material_dark = 0x7f060024;
    public final static int secondary_text_default_material_dark = 0x7f0600ed;
    public final static int primary_text_disabled_material_dark = 0x7f0600e5;
    public final static int mtrl_textinput_filled_box_default_background_color = 0x7f0600d4;
    public final static int mtrl_fab_ripple_color = 0x7f0600bf;
    public final static int primary_text_default_material_light = 0x7f0600e4;
    public final static int abc_search_url_text_pressed = 0x7f06000f;
    public final static int abc_secondary_text_material_light = 0x7f060012;
    public final static int dim_foreground_material_light = 0x7f06006e;
    public final static int cardview_shadow_end_color = 0x7f060031;
    public final static int material_grey_600 = 0x7f06008f;
    public final static int abc_search_url_text = 0x7f06000d;
    public final static int mtrl_btn_text_color_disabled = 0x7f0600ad;
    public final static int design_error = 0x7f060060;
    public final static int design_default_color_primary = 0x7f06005a;
    public final static int mtrl_textinput_hovered_box_stroke_color = 0x7f0600d6;
    public final static int background_material_dark = 0x7f060020;
    public final static int material_blue_grey_950 = 0x7f060089;
    public final static int secondary_text_disabled_material_light = 0x7f0600f0;
    public final static int mtrl_textinput_default_box_stroke_color = 0x7f0600d2;
    public final static int switch_thumb_material_light = 0x7f0600f4;
    public final static int foreground_material_dark = 0x7f060074;
    public final static int abc_hint_foreground_material_dark = 0x7f060007;
    public final static int switch_thumb_normal_material_light = 0x7f0600f6;
    public final static int abc_search_url_text_normal = 0x7f06000e;
    public final static int mtrl_btn_text_btn_ripple_color = 0x7f0600ac;
    public final static int mtrl_textinput_disabled_color = 0x7f0600d3;
    public final static int mtrl_tabs_ripple_color = 0x7f0600d0;
    public final static int material_red = 0x7f06009d;
    public final static int background_floating_material_light = 0x7f06001f;
    public final static int abc_tint_btn_checkable = 0x7f060013;
    public final static int abc_tint_edittext = 0x7f060015;
    /**
     * Blank final whose value comes from the static block, not from this declaration. Because it
     * is not a constant expression it is not inlined into readers and cannot be a switch case
     * label, and its first read from another class triggers initialization of this class.
     */
    public final static int material_deep_teal_500;
    public final static int abc_tint_switch_track = 0x7f060018;
    public final static int mtrl_btn_ripple_color = 0x7f0600a9;
    public final static int design_fab_shadow_mid_color = 0x7f060062;
    /**
     * Assigned in the static block like the other blank finals; giving it a literal here instead
     * would make callers inline it, so later edits to the value would then need those callers
     * recompiled.
     */
    public final static int primary;
    public final static int design_fab_stroke_end_outer_color = 0x7f060065;
    public final static int mtrl_chip_background_color = 0x7f0600b4;
    public final static int abc_tint_default = 0x7f060014;
    /**
     * A constant, unlike holo_red_light further down, which is a blank final; the two cannot be
     * treated alike as switch case labels.
     */
    public final static int holo_red_dark = 0x7f060081;
    public final static int abc_search_url_text_selected = 0x7f060010;
    /**
     * The three priority_ fields are all blank finals set in the static block, so code choosing
     * among them has to compare with if-else rather than a switch.
     */
    public final static int priority_red;
    public final static int abc_tint_seek_thumb = 0x7f060016;
    public final static int primary_text_default_material_dark = 0x7f0600e3;
    public final static int design_fab_shadow_end_color = 0x7f060061;
    public final static int notification_action_color_filter = 0x7f0600d7;
    public final static int mtrl_btn_bg_color_selector = 0x7f0600a8;
    public final static int mtrl_chip_close_icon_tint = 0x7f0600b5;
    public final static int holo_green_dark = 0x7f06007c;
    public final static int background_material_light = 0x7f060021;
    public final static int cardview_dark_background = 0x7f06002f;
    public final static int abc_tint_spinner = 0x7f060017;
    public final static int abc_color_highlight_material = 0x7f060004;
    public final static int abc_background_cache_hint_selector_material_light = 0x7f060001;
    public final static int dim_foreground_material_dark = 0x7f06006d;
    /**
     * Constant, while material_deep_teal_500 above is a blank final set in the static block.
     */
    public final static int material_deep_teal_200 = 0x7f06008a;
    public final static int mtrl_tabs_legacy_text_color_selector = 0x7f0600cf;
    public final static int translucent_white = 0x7f0600ff;
    public final static int translucent_black = 0x7f0600fd;
    public final static int primary_material_dark = 0x7f0600e1;
    public final static int dim_foreground_disabled_material_dark = 0x7f06006b;
    public final static int abc_primary_text_disable_only_material_light = 0x7f06000a;
    public final static int priority_yellow;
    public final static int primary_dark_material_light = 0x7f0600e0;
    public final static int abc_primary_text_disable_only_material_dark = 0x7f060009;
    public final static int switch_thumb_disabled_material_dark = 0x7f0600f1;
    public final static int design_default_color_primary_dark = 0x7f06005b;
    public final static int switch_thumb_material_dark = 0x7f0600f3;
    public final static int primary_material_light = 0x7f0600e2;
    public final static int due_date_text = 0x7f060070;
    public final static int mtrl_chip_ripple_color = 0x7f0600b6;
    public final static int overdue_date_text = 0x7f0600db;
    public final static int error_color_material_dark = 0x7f060071;
    public final static int mtrl_chip_text_color = 0x7f0600b8;
    public final static int primary_dark_material_dark = 0x7f0600df;
    public final static int holo_red_light;
    /**
     * Constant, whereas lighter_gray below is a blank final.
     */
    public final static int light_gray = 0x7f060083;
    public final static int holo_green_light = 0x7f06007d;
    public final static int priority_green;
    public final static int accent_material_dark = 0x7f06001a;
    public final static int tooltip_background_light = 0x7f0600fc;
    public final static int list_background_activated = 0x7f060085;
    public final static int mtrl_bottom_nav_item_tint = 0x7f0600a6;
    public final static int mtrl_btn_text_color_selector = 0x7f0600ae;
    public final static int list_background_pressed = 0x7f060086;
    public final static int tooltip_background_dark = 0x7f0600fb;
    public final static int translucent_grey = 0x7f0600fe;
    public final static int ripple_material_light = 0x7f0600ec;
    public final static int switch_thumb_normal_material_dark = 0x7f0600f5;
    public final static int darker_gray = 0x7f060043;
    public final static int accent = 0x7f060019;
    public final static int accent_material_light = 0x7f06001b;
    public final static int bright_foreground_disabled_material_light = 0x7f060023;
    public final static int bright_foreground_material_light = 0x7f060027;
    public final static int button_material_dark = 0x7f06002c;
    public final static int button_material_light = 0x7f06002d;
    public final static int cardview_light_background = 0x7f060030;
    public final static int dark_gray = 0x7f060042;
    public final static int design_bottom_navigation_shadow_color = 0x7f060044;
    public final static int design_fab_stroke_top_inner_color = 0x7f060066;
    public final static int design_fab_stroke_top_outer_color = 0x7f060067;
    public final static int design_snackbar_background_color = 0x7f060069;
    public final static int error_color_material_light = 0x7f060072;
    public final static int highlighted_text_material_light = 0x7f060077;
    public final static int holo_blue = 0x7f060078;
    public final static int holo_blue_bright = 0x7f060079;
    public final static int holo_blue_dark = 0x7f06007a;
    public final static int holo_blue_light = 0x7f06007b;
    public final static int holo_orange_dark = 0x7f06007e;
    public final static int holo_orange_light = 0x7f06007f;
    public final static int holo_purple = 0x7f060080;
    /**
     * Blank final like the other six; leaving its assignment out of the static block, or assigning
     * it twice, is a compile error.
     */
    public final static int lighter_gray;
    public final static int mtrl_tabs_icon_color_selector_colored = 0x7f0600ce;
    /**
     * Constant, while primary is a blank final, so a switch could use this as a case label but not
     * primary.
     */
    public final static int primary_dark = 0x7f0600de;
    public final static int switch_thumb_disabled_material_light = 0x7f0600f2;
    /**
     * Last field; declarations follow neither name nor value order, so a new entry can go
     * anywhere, but it must get a literal here or exactly one assignment in the static block.
     */
    public final static int task_list_title_text = 0x7f0600f7;

    /**
     * Runs once, during initialization of the class, before any static member is used from
     * outside. It assigns the seven blank finals; none depends on another, so their order here is
     * free and need not match declaration order.
     */
    static
    {
        holo_red_light = 2131099778;
        lighter_gray = 2131099780;
        priority_green = 2131099879;
        primary = 2131099868;
        material_deep_teal_500 = 2131099787;
        priority_red = 2131099880;
        priority_yellow = 2131099881;
    }


}
