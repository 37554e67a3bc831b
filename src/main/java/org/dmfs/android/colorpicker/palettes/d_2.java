package org.dmfs.android.colorpicker.palettes;

import android.graphics.Color;


/**
 * A {@link ColorFactory} of the full colour of one hue.
 */
public final class d_2 implements ColorFactory
{
	private final float mHue;


	public d_2(float hue)
	{
		mHue = hue;
	}


	@Override
	public int color(int index, int size)
	{
		return Color.HSVToColor(new float[] { mHue, 1f, 1f });
	}
}
