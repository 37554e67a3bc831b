package org.dmfs.android.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;


/**
 * Builds the {@link Intent} extras of an {@link InfoActivity} page and starts it.
 */
public final class InfoBuilder
{
	/**
	 * The content of the page, loaded from an asset file (shown as HTML if its name ends with .html).
	 */
	public final static class AssetSource
	{
		private final String mAssetName;


		private AssetSource(String assetName)
		{
			mAssetName = assetName;
		}


		public static AssetSource fromAsset(String assetName)
		{
			return new AssetSource(assetName);
		}
	}

	/**
	 * A button label taken from a string resource.
	 */
	public final static class TextSource
	{
		private final Bundle mBundle = new Bundle();


		public static TextSource fromResource(int resId)
		{
			TextSource source = new TextSource();
			source.mBundle.putInt("button_title_id", resId);
			return source;
		}
	}

	private final Context mContext;

	private String mContentAsset;

	private final ArrayList<Parcelable> mButtons = new ArrayList<Parcelable>();


	public InfoBuilder(Context context)
	{
		mContext = context;
	}


	/**
	 * Starts a new page without content or buttons.
	 */
	public void prepare()
	{
		mContentAsset = null;
		mButtons.clear();
	}


	public void setContent(AssetSource source)
	{
		mContentAsset = source.mAssetName;
	}


	public void addButton(TextSource label)
	{
		mButtons.add(label.mBundle);
	}


	public void show()
	{
		Intent intent = new Intent(mContext, InfoActivity.class);
		intent.putExtra("org.dmfs.android.info.CONTENT_ASSET", mContentAsset);
		intent.putParcelableArrayListExtra("org.dmfs.android.info.BUTTONS", mButtons);
		mContext.startActivity(intent);
	}
}
