package org.dmfs.android.colorpicker.palettes;

import android.graphics.Color;


/**
 * A {@link ColorFactory} that takes the hue of the colours of one factory and the saturation and value of those of another.
 */
public final class CombinedColorFactory implements ColorFactory
{
	private final ColorFactory mHue;
	private final ColorFactory mShade;


	public CombinedColorFactory(ColorFactory hue, ColorFactory shade)
	{
		mHue = hue;
		mShade = shade;
	}


	@Override
	public int color(int index, int size)
	{
		float[] hsv = new float[3];
		float[] shade = new float[3];
		Color.colorToHSV(mHue.color(index, size), hsv);
		Color.colorToHSV(mShade.color(index, size), shade);
		hsv[1] = shade[1];
		hsv[2] = shade[2];
		return Color.HSVToColor(hsv);
	}
}
