/*
 * Holds six named int values; four are compile-time constants from their declarations, while
 * has_two_panes and opentasks_support_local_lists are blank finals assigned in the static block.
 */
package org.dmfs.tasks;

public final class BoolResources
{

    public final static int abc_action_bar_embed_tabs = 0x7f050000;
    public final static int abc_allow_stacked_button_bar = 0x7f050001;
    public final static int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public final static int opentasks_support_local_lists;
    public final static int has_two_panes;
    public final static int mtrl_btn_textappearance_all_caps = 0x7f050006;

    static
    {
        has_two_panes = 2131034117;
        opentasks_support_local_lists = 2131034119;
    }

}
