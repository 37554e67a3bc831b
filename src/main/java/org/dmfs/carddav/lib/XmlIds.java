/*
 * Holds int identifiers in the 0x7f140000 block. Twenty fields take literals and are compile-time
 * constants. Seven are blank finals assigned in the static block, and their values fill slots
 * between the literals: for example, 0x7f140001 falls between account_preferences (0x7f140000) and
 * addressbook_account_preferences (0x7f140002).
 */
package org.dmfs.carddav.lib;

public final class XmlIds {

  public static final int account_preferences = 0x7f140000;

  public static final int addressbook_account_preferences = 0x7f140002;

  public static final int addressbook_authenticator = 0x7f140003;

  public static final int addressbook_syncadapter = 0x7f140004;

  public static final int authenticator = 0x7f140007;

  public static final int contacts = 0x7f140009;

  public static final int davpush_transport_handlers = 0x7f14000b;

  public static final int discovery_handlers = 0x7f14000d;

  public static final int gmx = 0x7f14000f;

  public static final int master_syncadapter = 0x7f140011;

  public static final int provider = 0x7f140012;

  public static final int providers = 0x7f140013;

  public static final int smoothsetup_account_provisioning_restrictions = 0x7f140015;

  public static final int smoothsetup_full_provisioning_restrictions = 0x7f140016;

  public static final int standalone_badge = 0x7f140017;

  public static final int standalone_badge_gravity_bottom_end = 0x7f140018;

  public static final int standalone_badge_gravity_bottom_start = 0x7f140019;

  public static final int standalone_badge_gravity_top_start = 0x7f14001a;

  public static final int standalone_badge_offset = 0x7f14001b;

  public static final int syncadapter_contacts = 0x7f14001f;

  /**
   * Static-block fields such as this one are not constant variables. Other classes read them
   * through this class at run time, so they cannot serve as switch case labels, and changing their
   * values here needs no recompile of the classes that read them.
   */
  public static final int account_preferences_settings;

  public static final int app_on_sd_notification;

  public static final int authenticator_setup_preferences;

  public static final int debug_preferences;

  public static final int globalsettings;

  public static final int sync_disabled_notification;

  public static final int sync_enabled_notification;

  static {
    account_preferences_settings = 0x7f140001;
    app_on_sd_notification = 0x7f140005;
    authenticator_setup_preferences = 0x7f140008;
    debug_preferences = 0x7f14000c;
    globalsettings = 0x7f14000e;
    sync_disabled_notification = 0x7f14001c;
    sync_enabled_notification = 0x7f14001d;
  }
}
