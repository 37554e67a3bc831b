/*
 * Holds menu identifiers in the 0x7f0d0000 block. Only menu_main is a compile-time constant; the
 * other five are blank finals set in the static block, so callers read them at run time.
 */
package org.dmfs.carddav.lib;

public final class MenuIds {

  public static final int menu_main = 0x7f0d0006;

  public static final int account_authorities;

  public static final int account_chooser_menu;

  public static final int account_setup_menu;

  public static final int contact_selection_fragment;

  public static final int next_steps_menu;

  static {
    account_authorities = 0x7f0d0000;
    account_chooser_menu = 0x7f0d0001;
    account_setup_menu = 0x7f0d0002;
    contact_selection_fragment = 0x7f0d0003;
    next_steps_menu = 0x7f0d0007;
  }
}
