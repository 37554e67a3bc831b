/*
 * Holds integer identifiers for menu resources as public static final fields; every one but
 * account_setup_menu is an inline constant.
 */
package org.dmfs.caldav.lib;

/**
 * IDs for the resource identifiers in menu XMLs.
 */
public final class MenuIds
{
    public static final int account_authorities = 2131558400;

    public static final int account_chooser_menu = 2131558401;

    /**
     * A blank final that the static block sets to 2131558402, so it is not a compile-time constant
     * and cannot serve as a switch case label.
     */
    public static final int account_setup_menu;

    public static final int contact_selection_fragment = 2131558403;

    public static final int menu_main = 2131558406;

    public static final int next_steps_menu = 2131558407;

    static
    {
        account_setup_menu = 2131558402;
    }
}
