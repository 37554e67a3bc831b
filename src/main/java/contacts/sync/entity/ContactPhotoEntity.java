/*
 * Maps one photo data row of a raw contact in the Android contacts provider to a sync entity and
 * writes changes back. The Cursor constructor reads the image bytes, the full-size photo file id
 * and the SYNC1 to SYNC4 columns, then computes an MD5 hex digest, preferring the full-size file
 * when a file id is known. It keeps the stored URL, uses the digest as the URL when none is
 * stored, or wraps the URL in "xxx" markers when the image changed since the last write. attach()
 * takes bytes and a clip rectangle from another UrlDataItem, crops, squares, scales and re-encodes
 * them, and marks the entity dirty. writeTo() then queues the insert, update or delete, and
 * matches() and isRelatedTo() compare the describe() key built from photoUrl, plus the clip
 * rectangle.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation.Builder;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Base64;

import contacts.groups.RawContactEditor;
import app.visit.CancelFlag;
import h.a.x.entity.Item;
import app.visit.entity.property.UrlDataItem;
import app.sync.log.Log2;
import org.dmfs.carddav.photosync.DisplayPhotoLoader;
import org.dmfs.carddav.photosync.PhotoCropper;
import org.dmfs.utils.StringUtils;

import java.io.IOException;

public class ContactPhotoEntity extends BaseEntity implements UrlDataItem
{

    private static final String TAG = "org.dmfs.contacts.entity.ContactPhoto";

    /**
     * Image bytes from the Photo.PHOTO column, or after attach() the re-encoded JPEG; payload()
     * returns the full-size file instead when one can be loaded.
     */
    private byte[] photoData;

    /**
     * URL from SYNC2, or the MD5 hex digest of the image when no URL is stored or when attach()
     * received bytes; it is the variable part of describe(), so it decides which entities match.
     */
    private String photoUrl;

    /**
     * Crop rectangle "x:y:width:height" read from SYNC4, written back unchanged by writeTo() and
     * parsed by applyClipRect().
     */
    private String clipRect;

    /**
     * Photo.PHOTO_FILE_ID of the full-size photo; while it stays -1 the digest and payload() use
     * photoData instead.
     */
    private long fileId = -1;


    /**
     * Create a new photo entity.
     * 
     * @param rawContact
     *            The raw contact Cursor.
     * @throws IOException
     *             if the underlying data can't be mapped to the entity
     */
    public ContactPhotoEntity(Cursor rawContact) throws IOException
    {
        super();
        // Rows of any other MIME type are rejected, so only photo rows become this entity;
        // getColumnIndexOrThrow also fails when the MIMETYPE column is absent.
        if (!Photo.CONTENT_ITEM_TYPE.equals(rawContact.getString(rawContact.getColumnIndexOrThrow(Data.MIMETYPE))))
        {
            throw new IOException("can not load contact");
        }
        this.entryId = rawContact.getLong(rawContact.getColumnIndex(Data._ID));
        this.photoData = rawContact.getBlob(rawContact.getColumnIndex(Photo.PHOTO));
        try
        {
            // Any exception while reading the file id is swallowed and leaves fileId at -1, which
            // routes the digest below to the PHOTO blob.
            fileId = rawContact.getLong(rawContact.getColumnIndex(Photo.PHOTO_FILE_ID));
            
            Log2.debug(TAG, "load file id " + fileId);
        }
        catch (Exception e)
        {
            // keep the default file id if it can't be read
        }
        // SYNC2 to SYNC4 and SYNC1 are the same columns writeTo() fills: URL, stored digest, sync
        // flag and clip rectangle.
        photoUrl = rawContact.getString(rawContact.getColumnIndex(Photo.SYNC2));
        String oldDigest = rawContact.getString(rawContact.getColumnIndex(Photo.SYNC1));
        int syncState = rawContact.getInt(rawContact.getColumnIndex(Photo.SYNC3));
        clipRect = rawContact.getString(rawContact.getColumnIndex(Photo.SYNC4));
        String digest = null;
        // The full-size file gives the digest when a file id is known; a null result from the
        // loader falls through to the blob digest below.
        if (fileId != -1)
        {
            digest = DisplayPhotoLoader.getInstance().getPhotoString("MD5", fileId);
            
            Log2.debug(TAG, "load digest from image: " + digest);
        }
        if (digest == null)
        {
            digest = StringUtils.toHex("", StringUtils.digest("MD5", photoData));
            
            Log2.debug(TAG, "load digest from db: " + digest);
        }
        // Without a stored URL the digest is used as the URL, so describe() still yields a key
        // derived from the image content.
        if (TextUtils.isEmpty(photoUrl))
        {
            photoUrl = digest;
        }
        else if (!TextUtils.equals(digest, oldDigest) && syncState == 0)
        {
            photoUrl = "xxx" + photoUrl + "xxx";
            
            Log2.info(TAG, "image has been modified");
        }
        
        Log2.debug(TAG, "Create Photo from db ");
    }


    /**
     * Delegates to the BaseEntity constructor; this constructor sets none of the photo fields
     * itself, so fileId starts at -1.
     */
    public ContactPhotoEntity(Item entity) throws Exception
    {
        super(entity);
    }


    /**
     * Parses "x:y:width:height" and crops the cropper in place; a null rectangle leaves the image
     * unchanged, and any parse error (fewer than four parts, a non-number) or cropping exception
     * is caught and printed, so attach() goes on with squaring and scaling.
     */
    public static void applyClipRect(PhotoCropper cropper, String clipRect)
    {
    	if ( clipRect == null )
    		return;
        try
        {
            String[] parts = clipRect.split(":");
            
            int x = Integer.parseInt(parts[0]);
            int width = Integer.parseInt(parts[2]);
            int height = Integer.parseInt(parts[3]);
            // The stored y is measured from the bottom edge and is turned into a top-based offset:
            // with originalHeight 480 and "10:20:100:200", y = 480 - 20 - 200 = 260.
            int y = cropper.originalHeight - Integer.parseInt(parts[1]) - height;
            
            Log2.debug(TAG, clipRect + " " + cropper.originalHeight + "    " + cropper.originalWidth);
            cropper.cropRegion(x, y, width, height);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    @Override
    public String dataText()
    {
    	// Exposes the clip rectangle as the item's text, which another photo entity's attach()
    	// copies and isRelatedTo() compares.
    	return clipRect;
    }
    
    @Override
    public byte[] payload()
    {
        // The full-size file is preferred; when the loader returns null a warning is logged and
        // the blob from the PHOTO column is returned, which may itself be null.
        if (fileId != -1)
        {
            byte[] photo = DisplayPhotoLoader.getInstance().loadPhoto(fileId);
            if (photo != null)
            {
            	Log2.debug(TAG, "returning image for "+ fileId);
                return photo;
            }
            else
            {
            	Log2.warn(TAG, "no photo returned for " + fileId);
            }
        }
        return photoData;
    }

    @Override
    public boolean writeTo(RawContactEditor editor, CancelFlag flag) throws IOException
    {
        // Nothing changed: returning false tells the caller that no operation was queued.
        if (!dirty && !deleted)
        {
            return false;
        }
        if (deleted)
        {
            // The deleted flag is reset after queueing the delete, and dirty is cleared below, so
            // a repeated call queues nothing more.
            editor.deleteDataRow(entryId);
            deleted = false;
        }
        else
        {
            Builder builder;
            // entryId -1 gets an insert, -2 is refused with an IOException, and any other value
            // updates that data row.
            if (entryId == -1L)
            {
                builder = editor.newDataInsertBuilder();
            }
            else if (entryId == -2L)
            {
                throw new IOException("can not update new entry");
            }
            else
            {
                builder = editor.newDataUpdateBuilder(entryId);
            }
            builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            builder.withValue(Photo.PHOTO, photoData);
            builder.withValue(Photo.SYNC2, photoUrl);
            // Below API 14 SYNC1 stores the MD5 hex of the written bytes, which the constructor
            // later compares against a fresh digest; from API 14 on it is left empty.
            builder.withValue(Photo.SYNC1, Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? StringUtils.toHex(
                    "", StringUtils.digest("MD5", photoData))
                    : "");
            // SYNC3 becomes 1 for URLs starting with "http" or on API 14 and later, otherwise 0;
            // only 0 enables the constructor's modified-image check on the next load.
            builder.withValue(Photo.SYNC3, photoUrl.startsWith("http") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH  ? 1 : 0);
            builder.withValue(Photo.SYNC4, clipRect);
           
            Log2.debug(TAG, "storing clip rect " + clipRect);
            editor.queue(builder);
        }
        // Cleared only after the operation is queued, so a second writeTo() without a new attach()
        // returns false.
        dirty = false;
        return true;
    }

    @Override
    public boolean matches(Item entity) throws Exception
    {
        // True for any UrlDataItem whose describe() equals this one, in effect for an equal
        // photoUrl.
        return isCompatible(entity) && describe().equals(entity.describe());
    }

    @Override
    public void attach(Item newEntity)
    {
        // Both scaling bounds use the loader's maximum dimension, so the result fits in a
        // maxDimension square.
        int maxDimension = DisplayPhotoLoader.getInstance().getMaxDimension();
        
        // The cast assumes a UrlDataItem; any other Item throws ClassCastException here.
        UrlDataItem l = (UrlDataItem) newEntity;
        this.photoData = l.payload();
        clipRect = l.dataText();
        // With bytes the URL below becomes the MD5 hex of the received bytes before cropping, so
        // the key follows the source image rather than the re-encoded JPEG.
        if (photoData != null)
        {
            // calculate md5 hash tag
            photoUrl = StringUtils.toHex("", StringUtils.digest("MD5", photoData));
            
            try
            {
                // Order matters: the clip rectangle uses coordinates of the original image, so it
                // is applied before squaring and scaling change the size.
                PhotoCropper cropper = new PhotoCropper(photoData);

                applyClipRect(cropper, clipRect);

                cropper.cropToSquare();
                cropper.scaleDown(maxDimension, maxDimension);
                // JPEG quality is 97 for maxDimension up to 256 and 92 above on API 14 and later,
                // and 95 on older levels; for example maxDimension 720 on API 14 gives 92.
                int quality = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                        (maxDimension <= 256 ? 97 : 92) : 95;
                photoData = cropper.compressToJpeg(quality);

                if (photoData != null)
                {
                    Log2.debug(TAG, "image length: " + photoData.length);
                }
            }
            catch (IllegalArgumentException e)
            {
                // When the cropper rejects the bytes with IllegalArgumentException the embedded
                // Base64 image is stored instead, while photoUrl keeps the digest of the received
                // bytes.
                photoData = Base64
                        .decode("/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAAUDBAQEAwUEBAQFBQUGBwwIBwcHBw8LCwkMEQ8SEhEPERETFhwXExQaFRERGCEYGh0dHx8fExciJCIeJBweHx7/2wBDAQUFBQcGBw4ICA4eFBEUHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh7/wAARCABRAFEDASIAAhEBAxEB/8QAGwABAAMAAwEAAAAAAAAAAAAAAAQFBgIDBwH/xAA7EAABAwMBBAUJBQkAAAAAAAABAAIDBAUREhMhMVEGMkFhkRQVYnGBobHR4SJCksHwFiMzNDVSVHN0/8QAFAEBAAAAAAAAAAAAAAAAAAAAAP/EABQRAQAAAAAAAAAAAAAAAAAAAAD/2gAMAwEAAhEDEQA/APRUREBF2Us8lNUMnixrYcjIyFY1tNDW07rhQN0kb54RxYeY7kFUis7XZaqtAkP7mE/fcN59QWhpLFb4ANUW2dzk3+7ggxakW2HyivghxkOeAfV2+5bxkEDBhkMbR3NAXLZx6g7Q3UOBxvCDC3ubyi61EgORr0j1Dd+ShrZ1thoagEsaYHn7zOHgs1dLXU0DsyN1Rk7pG8D8kEFERAREQFo+ilukDhXyOcxpBDGjdqHM9yqLPRmtuEcB6nWefRHFbtrQxga0ANAwAEH1FRWa81NbcnU8sDWswSMA5bjmr1AXTWyugpJZms1uYwuDea7kQVHR251Fw2wnjaNGCHNBA39itZY2SxujkaHMcMEHgUYxjBhjWtHHAGFyQVP7PW3+yT8aK2RB5uiIg0vQuEaKioPEkMHxP5LRqk6HY81yY47Y58ArtBxaxjXFzWNDncSBvK5KJU3Khp87WqjBHYDk+AUTzw+bdQ2+on9IjS3xQWy+EgDJIAHaVVaL5UdaWno2nsaNbvkvossMhDqypqKo8nvw3wCDvqbtb4NzqljncmfaPuXR5zq591FbJnjsfKdA+qnU1HS0/wDAp42HmG7/ABXegqdrf/8AGo/xH5orZEHnDGue4MY0ucTgADeVY+Y7nstp5P36dQz4KX0NijfWyyuALo2DT3Z7f1zWrQZHo8bjtJqKmkjgcPtP2jcuHZuCuPM5m311fUVHog6W+CXBraa90VWBgSkwyHnnh+u5WyCJTW6hp8bKmjBHaRk+JUtEQEREBERAREQYzotPsbuxpO6VpYfiPgtmvOqeUw1EczeLHBw9hXobHB7GvactcMgoIHSOIyWqR7OvERI3ux9MqbTyianjmbwe0OHtC5SsbJE+N3Vc0tPqKrujb3G3bB/XgkdG72H6oLNERAREQEREBERB5ut/a/6bS/6WfAIiCSqqyfzly/6CiILVERAREQEREBERB//Z",
                                0);
                
                Log2.debug(TAG, "count not decode photo, using default");
            }
        }
        else
        {
            // Without bytes the remote URL is kept as the key and the embedded Base64 image is
            // stored as photoData.
            photoUrl = l.getURL();
            photoData = Base64.decode("/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAAUDBAQEAwUEBAQFBQUGBwwIBwcHBw8LCwkMEQ8SEhEPERETFhwXExQaFRERGCEYGh0dHx8fExciJCIeJBweHx7/2wBDAQUFBQcGBw4ICA4eFBEUHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh7/wAARCABRAFEDASIAAhEBAxEB/8QAGwABAAMAAwEAAAAAAAAAAAAAAAQFBgIDBwH/xAA7EAABAwMBBAUJBQkAAAAAAAABAAIDBAUREhMhMVEGMkFhkRQVYnGBobHR4SJCksHwFiMzNDVSVHN0/8QAFAEBAAAAAAAAAAAAAAAAAAAAAP/EABQRAQAAAAAAAAAAAAAAAAAAAAD/2gAMAwEAAhEDEQA/APRUREBF2Us8lNUMnixrYcjIyFY1tNDW07rhQN0kb54RxYeY7kFUis7XZaqtAkP7mE/fcN59QWhpLFb4ANUW2dzk3+7ggxakW2HyivghxkOeAfV2+5bxkEDBhkMbR3NAXLZx6g7Q3UOBxvCDC3ubyi61EgORr0j1Dd+ShrZ1thoagEsaYHn7zOHgs1dLXU0DsyN1Rk7pG8D8kEFERAREQFo+ilukDhXyOcxpBDGjdqHM9yqLPRmtuEcB6nWefRHFbtrQxga0ANAwAEH1FRWa81NbcnU8sDWswSMA5bjmr1AXTWyugpJZms1uYwuDea7kQVHR251Fw2wnjaNGCHNBA39itZY2SxujkaHMcMEHgUYxjBhjWtHHAGFyQVP7PW3+yT8aK2RB5uiIg0vQuEaKioPEkMHxP5LRqk6HY81yY47Y58ArtBxaxjXFzWNDncSBvK5KJU3Khp87WqjBHYDk+AUTzw+bdQ2+on9IjS3xQWy+EgDJIAHaVVaL5UdaWno2nsaNbvkvossMhDqypqKo8nvw3wCDvqbtb4NzqljncmfaPuXR5zq591FbJnjsfKdA+qnU1HS0/wDAp42HmG7/ABXegqdrf/8AGo/xH5orZEHnDGue4MY0ucTgADeVY+Y7nstp5P36dQz4KX0NijfWyyuALo2DT3Z7f1zWrQZHo8bjtJqKmkjgcPtP2jcuHZuCuPM5m311fUVHog6W+CXBraa90VWBgSkwyHnnh+u5WyCJTW6hp8bKmjBHaRk+JUtEQEREBERAREQYzotPsbuxpO6VpYfiPgtmvOqeUw1EczeLHBw9hXobHB7GvactcMgoIHSOIyWqR7OvERI3ux9MqbTyianjmbwe0OHtC5SsbJE+N3Vc0tPqKrujb3G3bB/XgkdG72H6oLNERAREQEREBERB5ut/a/6bS/6WfAIiCSqqyfzly/6CiILVERAREQEREBERB//Z",
                    0);
        }
        // Set on every path, so the next writeTo() queues an insert or update.
        dirty = true;
    }


    @Override
    public boolean isRelatedTo(Item entity) throws Exception
    {
        // Same key and same clip rectangle; the same image with a changed crop matches but is not
        // related, which lets the caller tell the two cases apart.
        return matches(entity) && TextUtils.equals(clipRect, ((UrlDataItem) entity).dataText());
    }


    @Override
    public String describe()
    {
        // The key embeds photoUrl, so photos with different URLs or digests never match.
        return "org.dmfs.sync.entities.contacts.SyncPhoto" + ":" + photoUrl;
    }


    @Override
    protected boolean isCompatible(Item entity)
    {
        // Accepts any UrlDataItem, not only this class, which is what the casts in attach() and
        // isRelatedTo() rely on.
        return UrlDataItem.class.isInstance(entity);
    }


    @Override
    public String getURL()
    {
        return photoUrl;
    }


}
