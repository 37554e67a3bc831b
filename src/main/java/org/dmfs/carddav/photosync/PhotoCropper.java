package org.dmfs.carddav.photosync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.sync.log.Log2;

import java.io.ByteArrayOutputStream;

/**
 * Helper object to crop photo data. This also rescales the result if required.
 * 
 * 
 */
public final class PhotoCropper
{
	/**
	 * Original photo data.
	 */
	private final byte[] originalData;

	/**
	 * Bitmap object.
	 */
	private final Bitmap bitmap;

	/**
	 * Original height of the source photo.
	 */
	public final int originalHeight;

	/**
	 * Original width of the source photo.
	 */
	public final int originalWidth;

	/**
	 * The x-offset of the cropped image.
	 */
	private int cropX = 0;

	/**
	 * The y-offset of the cropped image.
	 */
	private int cropY = 0;

	/**
	 * The width of the cropped image.
	 */
	private int cropWidth;

	/**
	 * The height of the cropped image.
	 */
	private int cropHeight;

	/**
	 * The scale the image should be scaled down to. This doesn't support upscaling.
	 */
	private float scale = 1;

	/**
	 * Tag used for logging.
	 */
	private final static String logTag = "org.dmfs.carddav.photosync.f";


	/**
	 * Create a PhotoCropper object for the image data in <code>imageData</code>.
	 * 
	 * @param imageData
	 *            Byte array of a supported image. <code>imageData<code> isn't modified.
	 */
	public PhotoCropper(byte[] imageData)
	{
		originalData = imageData;
		bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		if (bitmap == null)
		{
			throw new IllegalArgumentException("Could not decode image data.");
		}
		originalWidth = bitmap.getWidth();
		cropWidth = originalWidth;
		originalHeight = bitmap.getHeight();
		cropHeight = originalHeight;
	}


	/**
	 * Crop the photo to a maximum square, centered in the current crop area.
	 * 
	 * @return this
	 */
	public PhotoCropper cropToSquare()
	{
		if (cropWidth != cropHeight)
		{
			int d = Math.min(cropWidth, cropHeight);
			// Centers the square in the current area. For example, a 300x200 area gives d=200,
			// cropX grows by 50 and cropY by 0.
			cropX += (cropWidth - d) >> 1;
			cropY += (cropHeight - d) >> 1;
			cropWidth = d;
			cropHeight = d;
		}
		return this;
	}


	/**
	 * Scale the photo down to a maximum of <code>maxWidth</code> by <code>maxHeight</code>.
	 * 
	 * @param maxWidth
	 *            The maximum width in pixels.
	 * @param maxHeight
	 *            The maximum height in pixels.
	 * @return this
	 */
	public PhotoCropper scaleDown(int maxWidth, int maxHeight)
	{
		/*
		 * Only scale if the source is larger than the target, otherwise just ignore. We don't support scaling up, since the quality can't be improved by this
		 * anyway.
		 */
		if (cropWidth > maxWidth || cropHeight > maxHeight)
		{
			// The smaller ratio makes both sides fit and keeps the aspect ratio. For example,
			// 512x256 into 256x256 gives scale 0.5 and a 256x128 result. The scale is computed
			// from the current crop size, so call this after the crop methods; scale stays 1 when
			// the area already fits.
			scale = Math.min(maxWidth / (float) cropWidth, maxHeight / (float) cropHeight);
		}
		return this;
	}


	/**
	 * Sets a user defined region that should be cropped. The coordinates are adjusted such that they fit into the data source.
	 * 
	 * @param x
	 *            Left edge of the crop area.
	 * @param y
	 *            Top edge of the crop area.
	 * @param width
	 *            Width of the crop area.
	 * @param height
	 *            Height of the crop area.
	 * @return this
	 */
	public PhotoCropper cropRegion(int x, int y, int width, int height)
	{
		// Clamps the offset into [0, original size] and trims the size so the area ends inside the
		// bitmap. For example, with width 100, x=80 and width=50 give cropX 80 and cropWidth 20.
		cropX = Math.max(0, Math.min(x, originalWidth));
		cropY = Math.max(0, Math.min(y, originalHeight));
		cropWidth = Math.min(width, originalWidth - cropX);
		cropHeight = Math.min(height, originalHeight - cropY);
		return this;
	}


	/**
	 * Generates JPEG image data using the crop settings of this cropper.
	 * 
	 * @return JPEG image data.
	 */
	public byte[] compressToJpeg(int quality)
	{
		Bitmap croppedBitmap;
		// Three cases: crop and scale, crop only, or no change. In the last case the original
		// bytes are returned as they are, without re-encoding, so they keep their source format.
		if (scale < 1)
		{
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// The final true enables filtering while the bitmap is scaled down.
			croppedBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight, matrix, true);
			Log2.info(logTag, "cropped & scaled photo from " + originalWidth + "x" + originalHeight + " down to " + croppedBitmap.getWidth() + "x"
					+ croppedBitmap.getHeight());
		}
		else if (cropWidth < originalWidth || cropHeight < originalHeight)
		{
			croppedBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
			Log2.info(logTag, "cropped photo from " + originalWidth + "x" + originalHeight + " to " + croppedBitmap.getWidth() + "x" + croppedBitmap.getHeight());
		}
		else
		{
			return originalData;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		croppedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		return bos.toByteArray();
	}


	/**
	 * Returns the scaled height of the image.
	 * 
	 * @return The height.
	 */
	public int getScaledHeight()
	{
		// Truncates toward zero. For example, 255 * 0.5 gives 127.
		return (int) (cropHeight * scale);
	}


	/**
	 * Returns the scaled width of the image.
	 * 
	 * @return The width.
	 */
	public int getScaledWidth()
	{
		return (int) (cropWidth * scale);
	}

}
