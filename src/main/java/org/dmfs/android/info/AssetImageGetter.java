package org.dmfs.android.info;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;


/**
 * An {@link Html.ImageGetter} that loads the images of an info page from the assets of the {@link InfoActivity}.
 */
public final class AssetImageGetter implements Html.ImageGetter
{
	private final InfoActivity mActivity;


	public AssetImageGetter(InfoActivity activity)
	{
		mActivity = activity;
	}


	@Override
	public Drawable getDrawable(String source)
	{
		try
		{
			InputStream in = mActivity.getAssets().open(source);
			try
			{
				Drawable drawable = Drawable.createFromStream(in, source);
				if (drawable != null)
				{
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				return drawable;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// no such image, Html shows a placeholder
			return null;
		}
	}
}
