package org.dmfs.caldav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutResources
{

	public final static int authenticate_anon = R.layout.authenticate_anon;
	public final static int authenticate = R.layout.authenticate;
	public final static int get_account_name = R.layout.get_account_name;
	public final static int oauth_login = R.layout.oauth_login;
}
