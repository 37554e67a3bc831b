package org.dmfs.android.colorpicker.palettes;

/**
 * A named set of colours the colour picker offers.
 */
public interface Palette
{
	public String id();


	public String name();


	public int size();


	public int color(int index);
}
