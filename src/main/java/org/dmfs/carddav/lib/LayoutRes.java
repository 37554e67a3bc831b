package org.dmfs.carddav.lib;

/**
 * Layout resource ids, as aliases of the generated R.layout values.
 */
public final class LayoutRes
{

    public final static int activity_setup = R.layout.activity_setup;
    public final static int fragment_setup = R.layout.fragment_setup;
    public final static int fragment_password_auth = R.layout.fragment_password_auth;
}
