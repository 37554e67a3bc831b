package org.dmfs.carddav.photosync;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.DisplayPhoto;

import org.dmfs.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class DisplayPhotoLoader
{

	private int maxDimension;
	private Context context;

	private static DisplayPhotoLoader instance;


	private DisplayPhotoLoader(Context context)
	{
		this.context = context;
		// Falls back to 256 pixels when the query returns no cursor or throws; any exception from
		// the provider is swallowed here.
		maxDimension = 256;
		Cursor c = null;
		try
		{
			c = this.context.getContentResolver().query(DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
					new String[] { DisplayPhoto.DISPLAY_MAX_DIM }, null, null, null);
			if (c != null)
			{
				c.moveToFirst();
				maxDimension = c.getInt(0);
			}
		}
		catch (Exception e)
		{
			// ignore
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}


	/**
	 * Requires init() to have run first; otherwise this throws instead of returning null.
	 */
	public static DisplayPhotoLoader getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		else
		{
			throw new IllegalStateException("DisplayPhotoLoader not initialized!");
		}
	}


	public static synchronized void init(Context context)
	{
		if (instance == null)
		{
			// Keeps only the application context, since this instance lives for the whole process;
			// later calls keep the first instance.
			instance = new DisplayPhotoLoader(context.getApplicationContext());
		}
	}


	public String getPhotoString(String algorithm, long photoFileId)
	{
		byte[] photo = loadPhoto(photoFileId);
		if (photo == null)
		{
			return null;
		}

		// Returns the hex digest of the raw file bytes, or null when the photo can't be read.
		return StringUtils.toHex("", StringUtils.digest(algorithm, photo));
	}


	/**
	 * Reads the photo with <code>photoId</code> from the content provider and returns it as a byte array. Warning: this can use a lot of memory.
	 * 
	 * @param photoId
	 *            The _id of the photo file to read.
	 * @return A byte array with the content of the file or <code>null</code> if the file can't be read.
	 */
	public byte[] loadPhoto(long photoId)
	{
		Uri uri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, photoId);
		FileInputStream inputStream = null;
		try
		{
			// Reads the whole file into memory in 64 KiB chunks until read() returns -1; any
			// IOException makes the method return null.
			inputStream = context.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();
			ByteArrayOutputStream imageData = new ByteArrayOutputStream(1024 * 64);
			byte[] buffer = new byte[1024 * 64];
			int read = 0;
			while ((read = inputStream.read(buffer, 0, buffer.length)) >= 0)
			{
				imageData.write(buffer, 0, read);
			}
			imageData.flush();
			imageData.close();
			inputStream.close();
			return imageData.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}
	}


	public int getMaxDimension()
	{
		return maxDimension;
	}
}
