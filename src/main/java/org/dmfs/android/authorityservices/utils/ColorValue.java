package org.dmfs.android.authorityservices.utils;

/**
 * A colour as shown on screen. Colours stored without an alpha channel (0xRRGGBB) are shown opaque.
 */
public final class ColorValue
{
	private final int mColor;


	public ColorValue(int color)
	{
		mColor = color;
	}


	public int value()
	{
		return mColor | 0xff000000;
	}
}
