/*
 * Holds integer ids of boolean resources as constants. Three of them get their values in a static
 * initializer instead of inline.
 */
package org.dmfs.caldav.lib;

/**
 * Ids of the boolean resources.
 */
public final class SyncPreferenceDefaults
{
	public static final int abc_action_bar_embed_tabs = 2131034112;

	public static final int abc_allow_stacked_button_bar = 2131034113;

	public static final int abc_config_actionMenuItemAllCaps = 2131034114;

	public static final int add_apple_default_alarm;

	public static final int bug_notification_enable_default_value = 2131034116;

	public static final int smoothsetup_allow_manual_setup = 2131034120;

	public static final int sync_everything_long_term;

	public static final int sync_everything_regular;

	public static final int mtrl_btn_textappearance_all_caps = 2131034118;

	/**
	 * Fields assigned here are not compile-time constants. Callers read them at run time, after
	 * the class initializes, instead of having the values inlined.
	 */
	static
	{
		add_apple_default_alarm = 2131034115;
		sync_everything_long_term = 2131034121;
		sync_everything_regular = 2131034122;
	}
}
