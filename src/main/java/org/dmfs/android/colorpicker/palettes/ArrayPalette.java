/*
 * A palette over a fixed colour array. The array reference is kept as given, so later changes to
 * it show in the palette.
 */
package org.dmfs.android.colorpicker.palettes;

/**
 * A {@link Palette} of the given colours.
 */
public final class ArrayPalette implements Palette
{
	private final String mId;
	private final String mName;
	private final int[] mColors;


	public ArrayPalette(String id, String name, int[] colors)
	{
		mId = id;
		mName = name;
		mColors = colors;
	}


	@Override
	public String id()
	{
		return mId;
	}


	@Override
	public String name()
	{
		return mName;
	}


	@Override
	public int size()
	{
		return mColors.length;
	}


	@Override
	public int color(int index)
	{
		// An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
		return mColors[index];
	}
}
