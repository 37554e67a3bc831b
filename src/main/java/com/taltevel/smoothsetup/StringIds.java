/*
 * Republishes three plural resource ids as public int constants, each copied from the R.plurals
 * field of the same name.
 */
package com.taltevel.smoothsetup;

public final class StringIds
{

    public final static int mtrl_badge_content_description = R.plurals.mtrl_badge_content_description;

    public final static int smoothsetup_prompt_grant_permission = R.plurals.smoothsetup_prompt_grant_permission;

    public final static int smoothsetup_wizard_title_grant_permissions = R.plurals.smoothsetup_wizard_title_grant_permissions;
}
