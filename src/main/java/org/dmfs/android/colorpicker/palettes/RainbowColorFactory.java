package org.dmfs.android.colorpicker.palettes;

import android.graphics.Color;


/**
 * A {@link ColorFactory} of all hues at one saturation and value.
 */
public final class RainbowColorFactory implements ColorFactory
{
	private final float mSaturation;
	private final float mValue;


	public RainbowColorFactory(float saturation, float value)
	{
		mSaturation = saturation;
		mValue = value;
	}


	@Override
	public int color(int index, int size)
	{
		return Color.HSVToColor(new float[] { 360f * index / size, mSaturation, mValue });
	}
}
