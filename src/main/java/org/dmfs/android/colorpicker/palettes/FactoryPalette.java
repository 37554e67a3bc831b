package org.dmfs.android.colorpicker.palettes;

/**
 * A {@link Palette} of a number of colours that a {@link ColorFactory} computes.
 */
public final class FactoryPalette implements Palette
{
	private final String mId;
	private final String mName;
	private final ColorFactory mFactory;
	private final int mSize;


	public FactoryPalette(String id, String name, ColorFactory factory, int size)
	{
		mId = id;
		mName = name;
		mFactory = factory;
		mSize = size;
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
		return mSize;
	}


	@Override
	public int color(int index)
	{
		return mFactory.color(index, mSize);
	}
}
