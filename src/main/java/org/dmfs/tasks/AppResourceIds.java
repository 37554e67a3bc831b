/*
 * Holds a flat table of named int constants, with no methods, no instance state and no order of
 * calls to keep; callers read a field such as AppResourceIds.Theme_AppCompat directly through the
 * class name. Every field is public, static and final and is set from an int literal, so each one
 * is a compile-time constant that Java copies into the bytecode of whichever class reads it. The
 * fields are grouped by shared name prefix, not sorted by value, and inside a group the values
 * mostly climb by one with occasional gaps. Across the class the values run from 2131886080
 * (ActionBar) to 2131886865 (window_title_style).
 */
package org.dmfs.tasks;

/**
 * The style resource IDs of the app.
 *
 */
public final class AppResourceIds
{

    /**
     * This is the first of 14 names whose values climb by exactly one, from 2131886158 here to
     * 2131886171 at Base_Theme_AppCompat_Light_DialogWhenLarge, with no gap. Inside this run,
     * position and value agree: the fifth name, Base_Theme_AppCompat_Dialog_FixedSize, is
     * 2131886158 + 4 = 2131886162.
     */
    public final static int Base_Theme_AppCompat = 2131886158;
    /**
     * Writing static final instead of final static, as the line above does, means the same thing
     * in Java, so the mixed order across the class changes nothing. Because the initializer is a
     * literal, editing a number here only reaches classes that are recompiled against it. An
     * already compiled reader keeps the value it inlined.
     */
    public static final int Base_Theme_AppCompat_CompactMenu = 2131886159;
    public static final int Base_Theme_AppCompat_Dialog = 2131886160;
    public static final int Base_Theme_AppCompat_Dialog_Alert = 2131886161;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131886162;
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131886163;
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131886164;
    public static final int Base_Theme_AppCompat_Light = 2131886165;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131886166;
    public static final int Base_Theme_AppCompat_Light_Dialog = 2131886167;
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131886168;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131886169;
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131886170;
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131886171;
    /**
     * Twenty-one names spread over 2131886500 to 2131886521, so one value in that span is not
     * declared here. Theme_AppCompat_DialogWhenLarge is 2131886512 and Theme_AppCompat_Light jumps
     * to 2131886514, skipping 2131886513. Working out a neighbour's value by adding an offset to
     * this first one would be off by one past that point, so refer to each constant by its name.
     * As constant expressions these fields can serve as switch case labels, and the compiler
     * rejects two labels with equal values.
     */
    public final static int Theme_AppCompat = 2131886500;
    public final static int Theme_AppCompat_CompactMenu = 2131886501;
    public final static int Theme_AppCompat_DayNight = 2131886502;
    public final static int Theme_AppCompat_DayNight_DarkActionBar = 2131886503;
    public final static int Theme_AppCompat_DayNight_Dialog = 2131886504;
    public final static int Theme_AppCompat_DayNight_Dialog_Alert = 2131886505;
    public final static int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131886506;
    public final static int Theme_AppCompat_DayNight_DialogWhenLarge = 2131886507;
    public final static int Theme_AppCompat_DayNight_NoActionBar = 2131886508;
    public final static int Theme_AppCompat_Dialog = 2131886509;
    public final static int Theme_AppCompat_Dialog_Alert = 2131886510;
    public final static int Theme_AppCompat_Dialog_MinWidth = 2131886511;
    public final static int Theme_AppCompat_DialogWhenLarge = 2131886512;
    public final static int Theme_AppCompat_Light = 2131886514;
    public final static int Theme_AppCompat_Light_DarkActionBar = 2131886515;
    public final static int Theme_AppCompat_Light_Dialog = 2131886516;
    public final static int Theme_AppCompat_Light_Dialog_Alert = 2131886517;
    public final static int Theme_AppCompat_Light_Dialog_MinWidth = 2131886518;
    public final static int Theme_AppCompat_Light_DialogWhenLarge = 2131886519;
    public final static int Theme_AppCompat_Light_NoActionBar = 2131886520;
    public final static int Theme_AppCompat_NoActionBar = 2131886521;
    /**
     * These three are not in value order. LegacyTaskAppBaseTheme is 2131886322, LegacyTaskAppTheme
     * is 2131886323, and LegacyDetailsTheme, declared last, is the lower 2131886321. Declaration
     * order in this class therefore says nothing about numeric order, and any scan that assumes
     * ascending values in source order would misplace this trio.
     */
    public final static int LegacyTaskAppBaseTheme = 2131886322;
    public final static int LegacyTaskAppTheme = 2131886323;
    public static final int LegacyDetailsTheme = 2131886321;
    /**
     * Six consecutive values, 2131886523 to 2131886528. They sit just above the Theme_AppCompat
     * run, which ends at 2131886521, and 2131886522 is not declared in this class.
     */
    public static final int Theme_Design = 2131886523;
    public static final int Theme_Design_BottomSheetDialog = 2131886524;
    public static final int Theme_Design_Light = 2131886525;
    public static final int Theme_Design_Light_BottomSheetDialog = 2131886526;
    public static final int Theme_Design_Light_NoActionBar = 2131886527;
    public static final int Theme_Design_NoActionBar = 2131886528;
    /**
     * This run picks up exactly where Base_Theme_AppCompat stopped: that run ends at 2131886171
     * and this name is 2131886172. There are two holes, 2131886177 (between Dialog_Alert and
     * Dialog_FixedSize) and 2131886187 (between Light_Dialog_Alert and Light_Dialog_FixedSize).
     * That is why its 17 names cover a span of 19 values, 2131886172 to 2131886190.
     */
    public static final int Base_Theme_MaterialComponents = 2131886172;
    public static final int Base_Theme_MaterialComponents_Bridge = 2131886173;
    public static final int Base_Theme_MaterialComponents_CompactMenu = 2131886174;
    public static final int Base_Theme_MaterialComponents_Dialog = 2131886175;
    public static final int Base_Theme_MaterialComponents_Dialog_Alert = 2131886176;
    public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 2131886178;
    public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 2131886179;
    public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 2131886180;
    public static final int Base_Theme_MaterialComponents_Light = 2131886181;
    public static final int Base_Theme_MaterialComponents_Light_Bridge = 2131886182;
    public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 2131886183;
    public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131886184;
    public static final int Base_Theme_MaterialComponents_Light_Dialog = 2131886185;
    public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 2131886186;
    public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 2131886188;
    public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 2131886189;
    public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 2131886190;
    /**
     * Values here are sparse. After Theme_MaterialComponents_CompactMenu at 2131886533, the next
     * one is Theme_MaterialComponents_Dialog at 2131886550, so 16 values (534 to 549) are not
     * declared here. Further holes at 552–555, 557, 560, 567–570, 572 and 574 spread these 22
     * names over a span of 50 values, 2131886530 to 2131886579.
     */
    public static final int Theme_MaterialComponents = 2131886530;
    public static final int Theme_MaterialComponents_BottomSheetDialog = 2131886531;
    public static final int Theme_MaterialComponents_Bridge = 2131886532;
    public static final int Theme_MaterialComponents_CompactMenu = 2131886533;
    public static final int Theme_MaterialComponents_Dialog = 2131886550;
    public static final int Theme_MaterialComponents_Dialog_Alert = 2131886551;
    public static final int Theme_MaterialComponents_Dialog_MinWidth = 2131886556;
    public static final int Theme_MaterialComponents_DialogWhenLarge = 2131886558;
    public static final int Theme_MaterialComponents_Light = 2131886559;
    public static final int Theme_MaterialComponents_Light_BottomSheetDialog = 2131886561;
    public static final int Theme_MaterialComponents_Light_Bridge = 2131886562;
    public static final int Theme_MaterialComponents_Light_DarkActionBar = 2131886563;
    public static final int Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131886564;
    public static final int Theme_MaterialComponents_Light_Dialog = 2131886565;
    public static final int Theme_MaterialComponents_Light_Dialog_Alert = 2131886566;
    public static final int Theme_MaterialComponents_Light_Dialog_MinWidth = 2131886571;
    public static final int Theme_MaterialComponents_Light_DialogWhenLarge = 2131886573;
    public static final int Theme_MaterialComponents_Light_NoActionBar = 2131886575;
    public static final int Theme_MaterialComponents_Light_NoActionBar_Bridge = 2131886576;
    public static final int Theme_MaterialComponents_NoActionBar = 2131886577;
    public static final int Theme_MaterialComponents_NoActionBar_Bridge = 2131886578;
    /**
     * Although its prefix differs from the names above, its value 2131886579 comes directly after
     * Theme_MaterialComponents_NoActionBar_Bridge at 2131886578, so numerically it closes that
     * run.
     */
    public static final int Theme_MaterialDialog = 2131886579;
    /**
     * Nine names from 2131886203 to 2131886213, with 2131886206 and 2131886211 not declared. The
     * nearest lower value, Base_ThemeOverlay_MaterialComponents_Dialog_Alert at 2131886199, is
     * declared much further down. Numerically neighbouring constants can therefore be far apart in
     * the source.
     */
    public static final int Base_V14_Theme_MaterialComponents = 2131886203;
    public static final int Base_V14_Theme_MaterialComponents_Bridge = 2131886204;
    public static final int Base_V14_Theme_MaterialComponents_Dialog = 2131886205;
    public static final int Base_V14_Theme_MaterialComponents_Light = 2131886207;
    public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 2131886208;
    public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131886209;
    public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 2131886210;
    public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 2131886212;
    public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131886213;
    /**
     * The Base_V21 to Base_V28 names step through 2131886215 to 2131886232 in declaration order,
     * and each pair sits next to the other. Base_V21_ThemeOverlay_AppCompat_Dialog jumps from
     * 2131886218 to 2131886223, so the four values 2131886219 to 2131886222 are not declared in
     * this class.
     */
    public static final int Base_V21_Theme_AppCompat = 2131886215;
    public static final int Base_V21_Theme_AppCompat_Dialog = 2131886216;
    public static final int Base_V21_Theme_AppCompat_Light = 2131886217;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131886218;
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131886223;
    public static final int Base_V22_Theme_AppCompat = 2131886224;
    public static final int Base_V22_Theme_AppCompat_Light = 2131886225;
    public static final int Base_V23_Theme_AppCompat = 2131886226;
    public static final int Base_V23_Theme_AppCompat_Light = 2131886227;
    public static final int Base_V26_Theme_AppCompat = 2131886228;
    public static final int Base_V26_Theme_AppCompat_Light = 2131886229;
    /**
     * At 2131886230 this name lies between the Base_V26 theme pair (2131886228, 2131886229) and
     * the Base_V28 pair (2131886231, 2131886232), keeping the run free of holes.
     */
    public static final int Base_V26_Widget_AppCompat_Toolbar = 2131886230;
    public static final int Base_V28_Theme_AppCompat = 2131886231;
    public static final int Base_V28_Theme_AppCompat_Light = 2131886232;
    /**
     * The value between these two, 2131886234, belongs to Base_V7_Theme_AppCompat_Dialog, declared
     * much lower, and 2131886236 belongs to Base_V7_Theme_AppCompat_Light_Dialog there. To find
     * which name holds a given number, search the whole class, not just the neighbouring fields.
     */
    public static final int Base_V7_Theme_AppCompat = 2131886233;
    public static final int Base_V7_Theme_AppCompat_Light = 2131886235;
    /**
     * These four (2131886341, 2131886342, 2131886352, 2131886353) interleave with the Platform_
     * block further down. Numerically, Platform_AppCompat_Light at 2131886342 is followed by
     * Platform_MaterialComponents at 2131886343, not by Platform_V25_AppCompat.
     */
    public static final int Platform_AppCompat = 2131886341;
    public static final int Platform_AppCompat_Light = 2131886342;
    public static final int Platform_V25_AppCompat = 2131886352;
    public static final int Platform_V25_AppCompat_Light = 2131886353;
    /**
     * The AlertDialog pairs take 2131886084, 2131886085, 2131886094 and 2131886095. The values
     * 2131886087 to 2131886090 between them belong to the Animation_ names below. The values
     * 2131886086 and 2131886091 to 2131886093 are not declared in this class.
     */
    public static final int AlertDialog_AppCompat = 2131886084;
    public static final int AlertDialog_AppCompat_Light = 2131886085;
    public static final int Base_AlertDialog_AppCompat = 2131886094;
    public static final int Base_AlertDialog_AppCompat_Light = 2131886095;
    /**
     * A Base_ name does not sit at a fixed distance from its unprefixed partner.
     * Animation_AppCompat_Dialog is 2131886087 and Base_Animation_AppCompat_Dialog is 2131886096,
     * nine higher. Base_AlertDialog_AppCompat (2131886094) is ten higher than
     * AlertDialog_AppCompat (2131886084).
     */
    public static final int Animation_AppCompat_Dialog = 2131886087;
    public static final int Animation_AppCompat_DropDownUp = 2131886088;
    public static final int Animation_AppCompat_Tooltip = 2131886089;
    public static final int Animation_Design_BottomSheetDialog = 2131886090;
    public static final int Base_Animation_AppCompat_Dialog = 2131886096;
    public static final int Base_Animation_AppCompat_DropDownUp = 2131886097;
    public static final int Base_Animation_AppCompat_Tooltip = 2131886098;
    /**
     * Base_CardView (2131886099) and the two Base_DialogWindowTitle names (2131886100, 2131886101)
     * carry on from the Base_Animation values with no gap. The next declared value, 2131886105,
     * starts the Base_TextAppearance run, so 2131886102 to 2131886104 are not declared here.
     */
    public static final int Base_CardView = 2131886099;
    public static final int Base_DialogWindowTitle_AppCompat = 2131886100;
    public static final int Base_DialogWindowTitleBackground_AppCompat = 2131886101;
    /**
     * Forty-six names with values 2131886105 to 2131886150 and no hole, so in this run the n-th
     * name holds 2131886104 + n. For example, the tenth, Base_TextAppearance_AppCompat_Headline,
     * is 2131886104 + 10 = 2131886114.
     */
    public static final int Base_TextAppearance_AppCompat = 2131886105;
    public static final int Base_TextAppearance_AppCompat_Body1 = 2131886106;
    public static final int Base_TextAppearance_AppCompat_Body2 = 2131886107;
    public static final int Base_TextAppearance_AppCompat_Button = 2131886108;
    public static final int Base_TextAppearance_AppCompat_Caption = 2131886109;
    public static final int Base_TextAppearance_AppCompat_Display1 = 2131886110;
    public static final int Base_TextAppearance_AppCompat_Display2 = 2131886111;
    public static final int Base_TextAppearance_AppCompat_Display3 = 2131886112;
    public static final int Base_TextAppearance_AppCompat_Display4 = 2131886113;
    public static final int Base_TextAppearance_AppCompat_Headline = 2131886114;
    public static final int Base_TextAppearance_AppCompat_Inverse = 2131886115;
    public static final int Base_TextAppearance_AppCompat_Large = 2131886116;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131886117;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131886118;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131886119;
    public static final int Base_TextAppearance_AppCompat_Medium = 2131886120;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131886121;
    public static final int Base_TextAppearance_AppCompat_Menu = 2131886122;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 2131886123;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131886124;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131886125;
    public static final int Base_TextAppearance_AppCompat_Small = 2131886126;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131886127;
    public static final int Base_TextAppearance_AppCompat_Subhead = 2131886128;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131886129;
    public static final int Base_TextAppearance_AppCompat_Title = 2131886130;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131886131;
    public static final int Base_TextAppearance_AppCompat_Tooltip = 2131886132;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131886133;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131886134;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131886135;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131886136;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131886137;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131886138;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131886139;
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131886140;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131886141;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131886142;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131886143;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131886144;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131886145;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131886146;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131886147;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131886148;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131886149;
    public static final int Base_TextAppearance_AppCompat_fixed = 2131886150;
    /**
     * These three take 2131886155 to 2131886157, after a four-value hole (2131886151 to
     * 2131886154) that follows Base_TextAppearance_AppCompat_fixed. Their last value is one below
     * Base_Theme_AppCompat at 2131886158, so they and the Base_Theme names near the top form one
     * unbroken sequence despite being declared apart.
     */
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131886155;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131886156;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131886157;
    /**
     * Nine consecutive values, 2131886191 to 2131886199, starting right after
     * Base_Theme_MaterialComponents_Light_DialogWhenLarge at 2131886190. The two
     * MaterialComponents overlays here (2131886198, 2131886199) are followed numerically by the
     * Base_V14 names at 2131886203.
     */
    public static final int Base_ThemeOverlay_AppCompat = 2131886191;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131886192;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 2131886193;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131886194;
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131886195;
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131886196;
    public static final int Base_ThemeOverlay_AppCompat_Light = 2131886197;
    public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 2131886198;
    public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131886199;
    /**
     * These take 2131886343 to 2131886346, between Platform_AppCompat_Light (2131886342) and the
     * Platform_ThemeOverlay names (from 2131886347). Together with the Platform_V21, Platform_V25
     * and Platform_Widget names, the Platform_ prefix fills 2131886341 to 2131886354 without a
     * hole.
     */
    public static final int Platform_MaterialComponents = 2131886343;
    public static final int Platform_MaterialComponents_Dialog = 2131886344;
    public static final int Platform_MaterialComponents_Light = 2131886345;
    public static final int Platform_MaterialComponents_Light_Dialog = 2131886346;
    /**
     * Three consecutive values, 2131886347 to 2131886349. The plain, Dark and Light variants sit
     * in that order, just as the Base_ThemeOverlay_AppCompat names do, but at a distance of 156
     * from them: 2131886347 − 2131886191.
     */
    public static final int Platform_ThemeOverlay_AppCompat = 2131886347;
    public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131886348;
    public static final int Platform_ThemeOverlay_AppCompat_Light = 2131886349;
    /**
     * Platform_V21 takes 2131886350 and 2131886351, which sit directly below the Platform_V25 pair
     * at 2131886352 and 2131886353, declared near the top of the class.
     */
    public static final int Platform_V21_AppCompat = 2131886350;
    public static final int Platform_V21_AppCompat_Light = 2131886351;
    /**
     * At 2131886354 this is the highest Platform_ value, and the RtlOverlay run starts right after
     * it at 2131886355.
     */
    public static final int Platform_Widget_AppCompat_Spinner = 2131886354;
    /**
     * Fifteen consecutive values, 2131886355 to 2131886369, one per name in declaration order. The
     * first name here is n = 1, so the n-th is 2131886354 + n.
     */
    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131886355;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131886356;
    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131886357;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131886358;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131886359;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut = 2131886360;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow = 2131886361;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131886362;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title = 2131886363;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131886364;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131886365;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131886366;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131886367;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131886368;
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131886369;
    /**
     * This pair, 2131886370 and 2131886371, follows the RtlOverlay run with no gap, so both
     * prefixes share one ascending sequence from 2131886355 to 2131886371.
     */
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131886370;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131886371;
    /**
     * Forty-eight names over 2131886409 to 2131886457. The only hole is 2131886433, between
     * TextAppearance_AppCompat_Small_Inverse (2131886432) and TextAppearance_AppCompat_Subhead
     * (2131886434). Before Subhead the n-th name is 2131886408 + n, and from Subhead on it is
     * 2131886409 + n. For example, Subhead is the 25th: 2131886409 + 25 = 2131886434.
     */
    public static final int TextAppearance_AppCompat = 2131886409;
    public static final int TextAppearance_AppCompat_Body1 = 2131886410;
    public static final int TextAppearance_AppCompat_Body2 = 2131886411;
    public static final int TextAppearance_AppCompat_Button = 2131886412;
    public static final int TextAppearance_AppCompat_Caption = 2131886413;
    public static final int TextAppearance_AppCompat_Display1 = 2131886414;
    public static final int TextAppearance_AppCompat_Display2 = 2131886415;
    public static final int TextAppearance_AppCompat_Display3 = 2131886416;
    public static final int TextAppearance_AppCompat_Display4 = 2131886417;
    public static final int TextAppearance_AppCompat_Headline = 2131886418;
    public static final int TextAppearance_AppCompat_Inverse = 2131886419;
    /**
     * A name here and its Base_ partner are usually 304 apart: Large is 2131886420 and
     * Base_TextAppearance_AppCompat_Large is 2131886116. The distance rises to 306 from the
     * Light_Widget_PopupMenu names on (2131886424 vs 2131886118), because this run has two
     * Light_SearchResult names between them that the Base_ run does not.
     */
    public static final int TextAppearance_AppCompat_Large = 2131886420;
    public static final int TextAppearance_AppCompat_Large_Inverse = 2131886421;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131886422;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131886423;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131886424;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131886425;
    public static final int TextAppearance_AppCompat_Medium = 2131886426;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 2131886427;
    public static final int TextAppearance_AppCompat_Menu = 2131886428;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131886429;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131886430;
    public static final int TextAppearance_AppCompat_Small = 2131886431;
    public static final int TextAppearance_AppCompat_Small_Inverse = 2131886432;
    public static final int TextAppearance_AppCompat_Subhead = 2131886434;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131886435;
    public static final int TextAppearance_AppCompat_Title = 2131886436;
    public static final int TextAppearance_AppCompat_Title_Inverse = 2131886437;
    public static final int TextAppearance_AppCompat_Tooltip = 2131886438;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131886439;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131886440;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131886441;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131886442;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131886443;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131886444;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131886445;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131886446;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131886447;
    public static final int TextAppearance_AppCompat_Widget_Button = 2131886448;
    public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131886449;
    public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131886450;
    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131886451;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131886452;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131886453;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131886454;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131886455;
    public static final int TextAppearance_AppCompat_Widget_Switch = 2131886456;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131886457;
    /**
     * Ten consecutive values, 2131886458 to 2131886467, continuing directly from
     * TextAppearance_AppCompat_Widget_TextView_SpinnerItem at 2131886457.
     */
    public static final int TextAppearance_Compat_Notification = 2131886458;
    public static final int TextAppearance_Compat_Notification_Info = 2131886459;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131886460;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131886461;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886462;
    public static final int TextAppearance_Compat_Notification_Media = 2131886463;
    public static final int TextAppearance_Compat_Notification_Time = 2131886464;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131886465;
    public static final int TextAppearance_Compat_Notification_Title = 2131886466;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131886467;
    /**
     * Eight names over 2131886468 to 2131886478, with 2131886474, 2131886475 and 2131886477 not
     * declared here. For example, TextAppearance_Design_Hint is 2131886473, and the next declared
     * value, TextAppearance_Design_Snackbar_Message, is three higher at 2131886476.
     */
    public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131886468;
    public static final int TextAppearance_Design_Counter = 2131886469;
    public static final int TextAppearance_Design_Counter_Overflow = 2131886470;
    public static final int TextAppearance_Design_Error = 2131886471;
    public static final int TextAppearance_Design_HelperText = 2131886472;
    public static final int TextAppearance_Design_Hint = 2131886473;
    public static final int TextAppearance_Design_Snackbar_Message = 2131886476;
    public static final int TextAppearance_Design_Tab = 2131886478;
    /**
     * This pair, 2131886479 and 2131886480, lies in value between the Design and
     * MaterialComponents text appearances. The value 2131886481 is not declared, so the next run
     * starts at 2131886482.
     */
    public static final int TextAppearance_EditTask_Spinner = 2131886479;
    public static final int TextAppearance_EditTask_SpinnerButton = 2131886480;
    /**
     * Fourteen consecutive values, 2131886482 to 2131886495, in declaration order. Headline1 to
     * Headline6 take 2131886487 to 2131886492, so HeadlineN is 2131886486 + N.
     */
    public static final int TextAppearance_MaterialComponents_Body1 = 2131886482;
    public static final int TextAppearance_MaterialComponents_Body2 = 2131886483;
    public static final int TextAppearance_MaterialComponents_Button = 2131886484;
    public static final int TextAppearance_MaterialComponents_Caption = 2131886485;
    public static final int TextAppearance_MaterialComponents_Chip = 2131886486;
    public static final int TextAppearance_MaterialComponents_Headline1 = 2131886487;
    public static final int TextAppearance_MaterialComponents_Headline2 = 2131886488;
    public static final int TextAppearance_MaterialComponents_Headline3 = 2131886489;
    public static final int TextAppearance_MaterialComponents_Headline4 = 2131886490;
    public static final int TextAppearance_MaterialComponents_Headline5 = 2131886491;
    public static final int TextAppearance_MaterialComponents_Headline6 = 2131886492;
    public static final int TextAppearance_MaterialComponents_Overline = 2131886493;
    public static final int TextAppearance_MaterialComponents_Subtitle1 = 2131886494;
    public static final int TextAppearance_MaterialComponents_Subtitle2 = 2131886495;
    /**
     * This trio, 2131886497 to 2131886499, ends right below Theme_AppCompat at 2131886500, after
     * 2131886496 is skipped. The matching Base_TextAppearance_Widget names sit at 2131886155 to
     * 2131886157, exactly 342 lower.
     */
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131886497;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131886498;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131886499;
    /**
     * Seven names over 2131886581 to 2131886589. The values 2131886585 and 2131886586 are not
     * declared, so ThemeOverlay_AppCompat_Dialog at 2131886587 is three above
     * ThemeOverlay_AppCompat_Dark_ActionBar at 2131886584, and 2131886580 before the run is not
     * declared either.
     */
    public final static int ThemeOverlay_AppCompat = 2131886581;
    public final static int ThemeOverlay_AppCompat_ActionBar = 2131886582;
    public final static int ThemeOverlay_AppCompat_Dark = 2131886583;
    public final static int ThemeOverlay_AppCompat_Dark_ActionBar = 2131886584;
    public final static int ThemeOverlay_AppCompat_Dialog = 2131886587;
    public final static int ThemeOverlay_AppCompat_Dialog_Alert = 2131886588;
    public final static int ThemeOverlay_AppCompat_Light = 2131886589;
    /**
     * Twelve names between 2131886591 and 2131886625. After
     * ThemeOverlay_MaterialComponents_ActionBar at 2131886592 comes Dark at 2131886603, and after
     * Light at 2131886609 comes TextInputEditText at 2131886621. Those are gaps of ten and eleven
     * values not declared in this class, and 2131886605 and 2131886608 are skipped too.
     */
    public final static int ThemeOverlay_MaterialComponents = 2131886591;
    public final static int ThemeOverlay_MaterialComponents_ActionBar = 2131886592;
    public final static int ThemeOverlay_MaterialComponents_Dark = 2131886603;
    public final static int ThemeOverlay_MaterialComponents_Dark_ActionBar = 2131886604;
    public final static int ThemeOverlay_MaterialComponents_Dialog = 2131886606;
    public final static int ThemeOverlay_MaterialComponents_Dialog_Alert = 2131886607;
    public final static int ThemeOverlay_MaterialComponents_Light = 2131886609;
    /**
     * Five consecutive values, 2131886621 to 2131886625. Each FilledBox or OutlinedBox name has a
     * _Dense partner exactly one higher (2131886622/2131886623, 2131886624/2131886625).
     */
    public final static int ThemeOverlay_MaterialComponents_TextInputEditText = 2131886621;
    public final static int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox = 2131886622;
    public final static int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131886623;
    public final static int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox = 2131886624;
    public final static int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131886625;
    /**
     * This name stands alone at 2131886629. The values 2131886626 to 2131886628 are not declared,
     * so the next higher value in the class is Widget_AppCompat_ActionBar at 2131886630.
     */
    public final static int WhiteSearchViewStyle = 2131886629;
    /**
     * These six (2131886234 and 2131886236 to 2131886240) interleave with the two Base_V7 themes
     * near the top (2131886233, 2131886235). Together, the eight Base_V7 names fill 2131886233 to
     * 2131886240 without a hole, though they are split between two places.
     */
    public static final int Base_V7_Theme_AppCompat_Dialog = 2131886234;
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131886236;
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131886237;
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131886238;
    public static final int Base_V7_Widget_AppCompat_EditText = 2131886239;
    public static final int Base_V7_Widget_AppCompat_Toolbar = 2131886240;
    /**
     * Fifty-seven names over 2131886241 to 2131886298, continuing straight after
     * Base_V7_Widget_AppCompat_Toolbar at 2131886240. The single hole is 2131886295, between
     * Base_Widget_AppCompat_Spinner_Underlined (2131886294) and
     * Base_Widget_AppCompat_TextView_SpinnerItem (2131886296).
     */
    public static final int Base_Widget_AppCompat_ActionBar = 2131886241;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131886242;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131886243;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131886244;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131886245;
    public static final int Base_Widget_AppCompat_ActionButton = 2131886246;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131886247;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131886248;
    public static final int Base_Widget_AppCompat_ActionMode = 2131886249;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 2131886250;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131886251;
    public static final int Base_Widget_AppCompat_Button = 2131886252;
    public static final int Base_Widget_AppCompat_Button_Borderless = 2131886253;
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131886254;
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131886255;
    public static final int Base_Widget_AppCompat_Button_Colored = 2131886256;
    public static final int Base_Widget_AppCompat_Button_Small = 2131886257;
    public static final int Base_Widget_AppCompat_ButtonBar = 2131886258;
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131886259;
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131886260;
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131886261;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131886262;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131886263;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131886264;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131886265;
    public static final int Base_Widget_AppCompat_EditText = 2131886266;
    public static final int Base_Widget_AppCompat_ImageButton = 2131886267;
    /**
     * Light and plain names are not a fixed distance apart. Base_Widget_AppCompat_Light_ActionBar
     * (2131886268) is 27 above Base_Widget_AppCompat_ActionBar (2131886241).
     * Widget_AppCompat_Light_ActionBar (2131886656) is only 26 above Widget_AppCompat_ActionBar
     * (2131886630).
     */
    public static final int Base_Widget_AppCompat_Light_ActionBar = 2131886268;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131886269;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131886270;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131886271;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131886272;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131886273;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131886274;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131886275;
    public static final int Base_Widget_AppCompat_ListMenuView = 2131886276;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 2131886277;
    public static final int Base_Widget_AppCompat_ListView = 2131886278;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 2131886279;
    public static final int Base_Widget_AppCompat_ListView_Menu = 2131886280;
    public static final int Base_Widget_AppCompat_PopupMenu = 2131886281;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131886282;
    public static final int Base_Widget_AppCompat_PopupWindow = 2131886283;
    public static final int Base_Widget_AppCompat_ProgressBar = 2131886284;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131886285;
    public static final int Base_Widget_AppCompat_RatingBar = 2131886286;
    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131886287;
    public static final int Base_Widget_AppCompat_RatingBar_Small = 2131886288;
    public static final int Base_Widget_AppCompat_SearchView = 2131886289;
    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131886290;
    public static final int Base_Widget_AppCompat_SeekBar = 2131886291;
    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131886292;
    public static final int Base_Widget_AppCompat_Spinner = 2131886293;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131886294;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131886296;
    public static final int Base_Widget_AppCompat_Toolbar = 2131886297;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131886298;
    /**
     * These four take 2131886299, 2131886302, 2131886308 and 2131886309. The values 2131886300,
     * 2131886301 and 2131886303 to 2131886307 are not declared in this class.
     */
    public static final int Base_Widget_Design_TabLayout = 2131886299;
    public static final int Base_Widget_MaterialComponents_Chip = 2131886302;
    public static final int Base_Widget_MaterialComponents_TextInputEditText = 2131886308;
    public static final int Base_Widget_MaterialComponents_TextInputLayout = 2131886309;
    /**
     * This trio takes 2131886311 to 2131886313, far above Base_CardView at 2131886099. The values
     * 2131886310 and 2131886314 are not declared, and DatePickerHolo takes 2131886315.
     */
    public static final int CardView = 2131886311;
    public static final int CardView_Dark = 2131886312;
    public static final int CardView_Light = 2131886313;
    /**
     * The next higher value after 2131886315 is DetailsActionBar at 2131886318, which is declared
     * near the end of the class, followed by LegacyDetailsTheme at 2131886321.
     */
    public static final int DatePickerHolo = 2131886315;
    /**
     * Seventy-two names over 2131886630 to 2131886702, with one hole, 2131886699, between
     * Widget_AppCompat_Spinner_Underlined (2131886698) and Widget_AppCompat_TextView_SpinnerItem
     * (2131886700). That is the same spot where the Base_Widget_AppCompat run skips 2131886295.
     */
    public static final int Widget_AppCompat_ActionBar = 2131886630;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131886631;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131886632;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131886633;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131886634;
    public static final int Widget_AppCompat_ActionButton = 2131886635;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131886636;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131886637;
    public static final int Widget_AppCompat_ActionMode = 2131886638;
    public static final int Widget_AppCompat_ActivityChooserView = 2131886639;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131886640;
    public static final int Widget_AppCompat_Button = 2131886641;
    public static final int Widget_AppCompat_Button_Borderless = 2131886642;
    public static final int Widget_AppCompat_Button_Borderless_Colored = 2131886643;
    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131886644;
    public static final int Widget_AppCompat_Button_Colored = 2131886645;
    public static final int Widget_AppCompat_Button_Small = 2131886646;
    public static final int Widget_AppCompat_ButtonBar = 2131886647;
    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131886648;
    public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131886649;
    public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131886650;
    public static final int Widget_AppCompat_CompoundButton_Switch = 2131886651;
    public static final int Widget_AppCompat_DrawerArrowToggle = 2131886652;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131886653;
    public static final int Widget_AppCompat_EditText = 2131886654;
    public static final int Widget_AppCompat_ImageButton = 2131886655;
    public static final int Widget_AppCompat_Light_ActionBar = 2131886656;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131886657;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131886658;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131886659;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131886660;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131886661;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131886662;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131886663;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131886664;
    public static final int Widget_AppCompat_Light_ActionButton = 2131886665;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131886666;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131886667;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131886668;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131886669;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131886670;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131886671;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131886672;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131886673;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131886674;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131886675;
    public static final int Widget_AppCompat_Light_SearchView = 2131886676;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131886677;
    /**
     * This name is 2131886678 and Base_Widget_AppCompat_ListMenuView is 2131886276, 402 apart.
     * Earlier, Widget_AppCompat_ActionBar and its Base_ partner are 389 apart (2131886630 vs
     * 2131886241). The two runs hold different numbers of names in between (48 positions vs 35),
     * so no single offset maps one run onto the other.
     */
    public static final int Widget_AppCompat_ListMenuView = 2131886678;
    public static final int Widget_AppCompat_ListPopupWindow = 2131886679;
    public static final int Widget_AppCompat_ListView = 2131886680;
    public static final int Widget_AppCompat_ListView_DropDown = 2131886681;
    public static final int Widget_AppCompat_ListView_Menu = 2131886682;
    public static final int Widget_AppCompat_PopupMenu = 2131886683;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 2131886684;
    public static final int Widget_AppCompat_PopupWindow = 2131886685;
    public static final int Widget_AppCompat_ProgressBar = 2131886686;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131886687;
    public static final int Widget_AppCompat_RatingBar = 2131886688;
    public static final int Widget_AppCompat_RatingBar_Indicator = 2131886689;
    public static final int Widget_AppCompat_RatingBar_Small = 2131886690;
    public static final int Widget_AppCompat_SearchView = 2131886691;
    public static final int Widget_AppCompat_SearchView_ActionBar = 2131886692;
    public static final int Widget_AppCompat_SeekBar = 2131886693;
    public static final int Widget_AppCompat_SeekBar_Discrete = 2131886694;
    public static final int Widget_AppCompat_Spinner = 2131886695;
    public static final int Widget_AppCompat_Spinner_DropDown = 2131886696;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131886697;
    public static final int Widget_AppCompat_Spinner_Underlined = 2131886698;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 2131886700;
    public static final int Widget_AppCompat_Toolbar = 2131886701;
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131886702;
    /**
     * This pair takes 2131886703 and 2131886704, directly after
     * Widget_AppCompat_Toolbar_Button_Navigation at 2131886702.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131886703;
    public static final int Widget_Compat_NotificationActionText = 2131886704;
    /**
     * Ten names over 2131886705 to 2131886715. The value 2131886714, between
     * Widget_Design_TabLayout (2131886713) and Widget_Design_TextInputLayout (2131886715), is not
     * declared here.
     */
    public static final int Widget_Design_AppBarLayout = 2131886705;
    public static final int Widget_Design_BottomNavigationView = 2131886706;
    public static final int Widget_Design_BottomSheet_Modal = 2131886707;
    public static final int Widget_Design_CollapsingToolbar = 2131886708;
    public static final int Widget_Design_FloatingActionButton = 2131886709;
    public static final int Widget_Design_NavigationView = 2131886710;
    public static final int Widget_Design_ScrimInsetsFrameLayout = 2131886711;
    public static final int Widget_Design_Snackbar = 2131886712;
    public static final int Widget_Design_TabLayout = 2131886713;
    public static final int Widget_Design_TextInputLayout = 2131886715;
    /**
     * Thirty-six names over 2131886728 to 2131886807, with many values in between not declared in
     * this class. The twelve values 2131886716 to 2131886727 are not declared either, so this run
     * starts twelve above Widget_Design_TextInputLayout.
     */
    public static final int Widget_MaterialComponents_BottomAppBar = 2131886728;
    public static final int Widget_MaterialComponents_BottomAppBar_Colored = 2131886729;
    public static final int Widget_MaterialComponents_BottomNavigationView = 2131886731;
    public static final int Widget_MaterialComponents_BottomNavigationView_Colored = 2131886732;
    public static final int Widget_MaterialComponents_BottomSheet_Modal = 2131886735;
    public static final int Widget_MaterialComponents_Button = 2131886736;
    public static final int Widget_MaterialComponents_Button_Icon = 2131886737;
    public static final int Widget_MaterialComponents_Button_OutlinedButton = 2131886738;
    public static final int Widget_MaterialComponents_Button_OutlinedButton_Icon = 2131886739;
    public static final int Widget_MaterialComponents_Button_TextButton = 2131886740;
    public static final int Widget_MaterialComponents_Button_TextButton_Dialog = 2131886741;
    public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Icon = 2131886743;
    public static final int Widget_MaterialComponents_Button_TextButton_Icon = 2131886744;
    public static final int Widget_MaterialComponents_Button_UnelevatedButton = 2131886746;
    public static final int Widget_MaterialComponents_Button_UnelevatedButton_Icon = 2131886747;
    /**
     * CardView is 2131886748, then Chip_Action is 2131886750 after skipping 2131886749. After
     * ChipGroup at 2131886754, the five values 2131886755 to 2131886759 are not declared before
     * FloatingActionButton at 2131886760.
     */
    public static final int Widget_MaterialComponents_CardView = 2131886748;
    public static final int Widget_MaterialComponents_Chip_Action = 2131886750;
    public static final int Widget_MaterialComponents_Chip_Choice = 2131886751;
    public static final int Widget_MaterialComponents_Chip_Entry = 2131886752;
    public static final int Widget_MaterialComponents_Chip_Filter = 2131886753;
    public static final int Widget_MaterialComponents_ChipGroup = 2131886754;
    public static final int Widget_MaterialComponents_FloatingActionButton = 2131886760;
    public static final int Widget_MaterialComponents_NavigationView = 2131886781;
    public static final int Widget_MaterialComponents_Snackbar = 2131886788;
    public static final int Widget_MaterialComponents_Snackbar_FullWidth = 2131886789;
    public static final int Widget_MaterialComponents_TabLayout = 2131886791;
    public static final int Widget_MaterialComponents_TabLayout_Colored = 2131886792;
    /**
     * Each _Dense name here is one above its plain partner: 2131886794/2131886795,
     * 2131886796/2131886797, 2131886798/2131886799 and 2131886802/2131886803. This is the same
     * pairing as the ThemeOverlay_MaterialComponents_TextInputEditText overlays.
     */
    public static final int Widget_MaterialComponents_TextInputEditText_FilledBox = 2131886794;
    public static final int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131886795;
    public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox = 2131886796;
    public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131886797;
    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox = 2131886798;
    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense = 2131886799;
    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox = 2131886802;
    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense = 2131886803;
    public static final int Widget_MaterialComponents_Toolbar = 2131886807;
    /**
     * At 2131886812 this is the highest value among the capitalised names, and the lowercase run
     * starts one above it at 2131886813.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131886812;
    /**
     * The lowercase names rise in declaration order from 2131886813 to 2131886865. Four more
     * lowercase names are declared after DetailsActionBar, at 2131886817, 2131886820, 2131886849
     * and 2131886854, and they fall inside this range. Counting those, 46 names cover 53 values,
     * and only 2131886816, 2131886836, 2131886838 to 2131886840, 2131886843 and 2131886844 are not
     * declared.
     */
    public final static int actionBarWidgetTheme = 2131886813;
    public final static int actionColorBar = 2131886814;
    public final static int btn_remove = 2131886815;
    public final static int cursorColor = 2131886818;
    public final static int dark_edit_text = 2131886819;
    public final static int detail_label_line = 2131886821;
    public final static int detail_label_text = 2131886822;
    public final static int details_label_icon = 2131886823;
    public final static int dialog_button_primary = 2131886824;
    public final static int dialog_button_secondary = 2131886825;
    public final static int dialog_button_stacked_primary = 2131886826;
    public final static int dialog_button_stacked_secondary = 2131886827;
    public final static int dialog_text_title = 2131886828;
    public final static int edit_detail_ll = 2131886829;
    public final static int edit_detail_pane = 2131886830;
    public final static int editor_label_line = 2131886831;
    public final static int editor_label_text = 2131886832;
    public final static int expandable_task_list = 2131886833;
    public final static int field_editor_text_value = 2131886834;
    public final static int field_view_text_value = 2131886835;
    /**
     * At 2131886837 this name comes after field_view_text_value (2131886835) and skips 2131886836.
     * The next name, opentasks_details_appbar, jumps to 2131886841, so 2131886838 to 2131886840
     * are not declared.
     */
    public final static int legacyEditText = 2131886837;
    public final static int opentasks_details_appbar = 2131886841;
    public final static int ot_notification_icon_undo = 2131886842;
    /**
     * At 2131886845 this name comes two above ot_notification_icon_undo (2131886842), with
     * 2131886843 and 2131886844 not declared here.
     */
    public final static int task_edit_widget = 2131886845;
    public final static int task_group_list_item = 2131886846;
    public final static int task_group_text = 2131886847;
    public final static int task_list_container = 2131886848;
    /**
     * The value 2131886849 between task_list_container (2131886848) and this name (2131886850) is
     * task_list_due_text, declared further down.
     */
    public final static int task_list_group_count = 2131886850;
    public final static int task_list_group_divider = 2131886851;
    public final static int task_list_item_date = 2131886852;
    public final static int task_list_item_divider = 2131886853;
    /**
     * The value 2131886854 between task_list_item_divider (2131886853) and this name (2131886855)
     * is task_list_overdue_text, declared further down.
     */
    public final static int task_list_progress_background = 2131886855;
    public final static int task_list_widget_list = 2131886856;
    public final static int task_progressbar = 2131886857;
    public final static int task_seekbar = 2131886858;
    public final static int task_widget = 2131886859;
    public final static int task_widget_parent = 2131886860;
    public final static int tasks_expandable_list_item = 2131886861;
    public final static int time_forward_button = 2131886862;
    public final static int widget_header_divider = 2131886863;
    public final static int window_dialog_title_style = 2131886864;
    /**
     * At 2131886865 this is the largest value in the class. It is still 15596782 below
     * Integer.MAX_VALUE (2147483647), so every constant here is a positive int, and any check
     * against zero or a negative marker sees them all as positive.
     */
    public final static int window_title_style = 2131886865;
    /**
     * At 2131886318 this name lies numerically between DatePickerHolo (2131886315) and
     * LegacyDetailsTheme (2131886321), nowhere near the names declared around it. The values
     * 2131886316, 2131886317, 2131886319 and 2131886320 are not declared.
     */
    public static final int DetailsActionBar = 2131886318;

    /**
     * At 2131886817 this name falls inside the lowercase run above, between btn_remove
     * (2131886815) and cursorColor (2131886818).
     */
    public static final int checklist_checked_item_text = 2131886817;

    /**
     * At 2131886820 this name sits between dark_edit_text (2131886819) and detail_label_line
     * (2131886821), filling what looks like a hole in the run above.
     */
    public static final int dark_text = 2131886820;

    /**
     * At 2131886849 this name fills the space between task_list_container (2131886848) and
     * task_list_group_count (2131886850).
     */
    public static final int task_list_due_text = 2131886849;

    /**
     * At 2131886854 this name fills the space between task_list_item_divider (2131886853) and
     * task_list_progress_background (2131886855).
     */
    public static final int task_list_overdue_text = 2131886854;

    /**
     * At 2131886080 this is the smallest value in the class, four below AlertDialog_AppCompat
     * (2131886084). ActivityDefault takes 2131886083, and 2131886081 and 2131886082 are not
     * declared, so the lowest values of all are declared last.
     */
    public final static int ActionBar = 2131886080;
    public final static int ActivityDefault = 2131886083;
    /**
     * These three take the consecutive values 2131886337 to 2131886339, just below
     * Platform_AppCompat at 2131886341, with 2131886340 not declared. Java names are
     * case-sensitive, so OpentasksActionBar and names spelled OpenTasks count as distinct
     * identifiers, and callers must match each spelling exactly.
     */
    public final static int OpenTasksAppBaseTheme = 2131886337;
    public final static int OpenTasksAppTheme = 2131886338;
    public final static int OpentasksActionBar = 2131886339;
    /**
     * At 2131886397 this name lies between the RtlUnderlay pair (up to 2131886371) and
     * TextAppearance_AppCompat (2131886409). No other constant in the class has a value from
     * 2131886372 to 2131886408.
     */
    public final static int TaskAppThemeDialog = 2131886397;
}
