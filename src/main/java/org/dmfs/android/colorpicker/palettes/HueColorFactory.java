package org.dmfs.android.colorpicker.palettes;

import android.graphics.Color;


/**
 * A {@link ColorFactory} of the full colour of one hue.
 */
public final class HueColorFactory implements ColorFactory
{
	private final float mHue;


	public HueColorFactory(float hue)
	{
		mHue = hue;
	}


	@Override
	public int color(int index, int size)
	{
		return Color.HSVToColor(new float[] { mHue, 1f, 1f });
	}
}
