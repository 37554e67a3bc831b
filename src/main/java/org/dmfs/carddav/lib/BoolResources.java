package org.dmfs.carddav.lib;

/**
 * Bool resource IDs. Only use it to refer to resource IDs.
 */
public final class BoolResources
{
	/**
	 * Every ID here keeps the 0x7F05 prefix; an ID from another class will not name a bool.
	 */
	public final static int abc_action_bar_embed_tabs = 0x7F050000;
	public final static int abc_allow_stacked_button_bar = 0x7F050001;
	public final static int abc_config_actionMenuItemAllCaps = 0x7F050002;
	public final static int bug_notification_enable_default_value = 0x7F050004;
	public final static int mtrl_btn_textappearance_all_caps = 0x7F050006;
	public final static int smoothsetup_allow_manual_setup = 0x7F050008;
}
