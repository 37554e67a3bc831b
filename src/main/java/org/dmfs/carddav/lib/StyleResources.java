package org.dmfs.carddav.lib;

/**
 * Style resource ids, as aliases of the generated R.style values.
 */
public final class StyleResources
{

    public final static int Theme_Dialog = R.style.Theme_Dialog;
}
