/*
 * Holds fixed integer resource identifiers for Android resource lookups such as
 * Resources.getBoolean. AccountSetupHandler reads sync_everything_long_term this way when it
 * creates an account.
 */
package com.taltevel.android.core;

public final class AppResourceIds {

    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;

    public static final int add_apple_default_alarm = 2131034115;

    public static final int bug_notification_enable_default_value = 2131034116;

    public static final int mtrl_btn_textappearance_all_caps = 2131034118;
    public static final int opentasks_support_local_lists = 2131034119;

    public static final int smoothsetup_allow_manual_setup = 2131034120;

    /**
     * createAccount passes this id to getBoolean and stores the result as the text "true" or
     * "false" under the user data key of the same name.
     */
    public static final int sync_everything_long_term = 2131034121;

    public static final int sync_everything_regular = 2131034122;
}
