/*
 * Holds integer identifiers for non-view XML resources as public static final fields in name
 * order. Two of them are blank finals that the static block sets during class initialization, and
 * the rest are inline compile-time constants.
 */
package org.dmfs.caldav.lib;

/**
 * IDs for the resource identifiers in non-view XMLs.
 */
public final class XmlIds
{
    public static final int account_preferences = 2132017152;

    /**
     * Set to 2132017153 in the static block, between account_preferences (2132017152) and
     * addressbook_account_preferences (2132017154). Not being a constant expression, it is read
     * from this class at run time.
     */
    public static final int account_preferences_settings;

    public static final int addressbook_account_preferences = 2132017154;

    public static final int addressbook_authenticator = 2132017155;

    public static final int addressbook_syncadapter = 2132017156;

    public static final int app_on_sd_notification = 2132017157;

    public static final int authenticator = 2132017159;

    /**
     * Also set in the static block, to 2132017160, so it cannot appear where Java demands a
     * constant, such as a case label or annotation value.
     */
    public static final int authenticator_setup_preferences;

    public static final int contacts = 2132017161;

    public static final int davpush_transport_handlers = 2132017163;

    public static final int debug_preferences = 2132017164;

    public static final int discovery_handlers = 2132017165;

    public static final int globalsettings = 2132017166;

    public static final int gmx = 2132017167;

    public static final int master_syncadapter = 2132017169;

    public static final int provider = 2132017170;

    public static final int providers = 2132017171;

    public static final int smoothsetup_account_provisioning_restrictions = 2132017173;

    public static final int smoothsetup_full_provisioning_restrictions = 2132017174;

    public static final int standalone_badge = 2132017175;

    public static final int standalone_badge_gravity_bottom_end = 2132017176;

    public static final int standalone_badge_gravity_bottom_start = 2132017177;

    public static final int standalone_badge_gravity_top_start = 2132017178;

    public static final int standalone_badge_offset = 2132017179;

    public static final int sync_disabled_notification = 2132017180;

    public static final int sync_enabled_notification = 2132017181;

    public static final int syncadapter_calendar = 2132017182;

    public static final int syncadapter_contacts = 2132017183;

    /**
     * Runs once, when XmlIds is first initialized. Reading either blank final triggers that
     * initialization, so no caller sees them unset.
     */
    static
    {
        account_preferences_settings = 2132017153;
        authenticator_setup_preferences = 2132017160;
    }
}
