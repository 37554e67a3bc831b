package org.dmfs.android.colorpicker.palettes;

/**
 * Computes the colour at an index of a palette of the given size.
 */
public interface ColorFactory
{
	public int color(int index, int size);
}
