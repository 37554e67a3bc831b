package org.dmfs.android.colorpicker.palettes;

import android.graphics.Color;


/**
 * The colour factories of the built-in palettes: greys (a), the shades that the palettes of one hue use (b to i), all hues
 * (j) and pastel hues (k).
 */
public final class ColorFactories
{
	public final static ColorFactory a = (index, size) -> Color.HSVToColor(new float[] { 0f, 0f, size < 2 ? 0f : (float) index / (size - 1) });

	/**
	 * From pale to full colour in the first half, then from full colour to dark.
	 */
	private final static ColorFactory SHADES = (index, size) -> {
		float half = size / 2f;
		return index < half ? Color.HSVToColor(new float[] { 0f, (index + 1) / half, 1f })
			: Color.HSVToColor(new float[] { 0f, 1f, 1f - 0.8f * (index + 1 - half) / half });
	};

	public final static ColorFactory b = SHADES;
	public final static ColorFactory c = SHADES;
	public final static ColorFactory d = SHADES;
	public final static ColorFactory e = SHADES;
	public final static ColorFactory f = SHADES;
	public final static ColorFactory g = SHADES;
	public final static ColorFactory h = SHADES;
	public final static ColorFactory i = SHADES;
	public final static ColorFactory j = new RainbowColorFactory(1f, 1f);
	public final static ColorFactory k = new RainbowColorFactory(0.35f, 1f);


	private ColorFactories()
	{
	}
}
