package org.dmfs.carddav.lib;

/**
 * Animation resource ids, as aliases of the generated R.anim values.
 */
public final class AnimRes
{

    public final static int slide_in_rtl = R.anim.slide_in_rtl;
    public final static int slide_out_rtl = R.anim.slide_out_rtl;
    public final static int slide_in_ltr = R.anim.slide_in_ltr;
    public final static int slide_out_ltr = R.anim.slide_out_ltr;
}
