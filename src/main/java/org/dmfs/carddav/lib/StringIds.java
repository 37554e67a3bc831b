/*
 * Holds four int identifiers in the 0x7f0f0000 block. Only contact_count is set in the static
 * block rather than being inlined as a constant.
 */
package org.dmfs.carddav.lib;

public final class StringIds {

  public static final int mtrl_badge_content_description = 0x7f0f0001;

  public static final int smoothsetup_prompt_grant_permission = 0x7f0f0003;

  public static final int smoothsetup_wizard_title_grant_permissions = 0x7f0f0004;

  public static final int contact_count;

  static {
    contact_count = 0x7f0f0000;
  }
}
