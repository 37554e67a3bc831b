package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import contacts.sync.entity.ContactPhotoEntity;
import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.UrlDataItem;
import app.sync.util.function.ResourceLoader;
import org.dmfs.carddav.photosync.PhotoCropper;
import org.dmfs.norvavo.vcard.PhotoEntity;
import org.dmfs.norvavo.vcard.VCard;
import org.dmfs.utils.StringUtils;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCard Entity for PHOTO Entries
 * 
 * 
 */
public class VCardPhotoEntity extends VCardEntity implements UrlDataItem
{
	/*
	 * signature of Apple iOS clipping rectangles vCard property
	 */
	private final static Pattern clipRectPattern = Pattern.compile("ABClipRect_1&(\\d+)&(\\d+)&(\\d+)&(\\d+)&.*");

	/*
	 * fields of the PHOTO property we read from the original Entity
	 */
	private byte[] photoData;
	private String photoUrl; 
	private String photoKey;

	// Clipping rectangle taken from Apple iOS photo (if any)  
	private String clipRect;
	
	// The original VCard PHOTO entity
	private PhotoEntity photoEntity = null;
	
	/**
	 * Reads a PHOTO property, fetching the image from its URI when no inline data is present. Any
	 * failure is rethrown unchecked, because this constructor declares no exceptions.
	 */
	public VCardPhotoEntity(VCardProperty entity, ResourceLoader<String, byte[], Exception> resourceLoader) 
	{
		try
		{
			if(! "PHOTO".equals(entity.getName()))
			{
				throw new IOException("can not load contact photo");
			}

			PhotoEntity photo=(PhotoEntity)entity;;
			photoData = photo.getImageData();

			photoUrl = photo.getUri();
			
			clipRect=null;
			String clipParm = photo.getParameter("X-ABCROP-RECTANGLE");
			if (clipParm != null) {
				Matcher matchClipRect = clipRectPattern.matcher(clipParm);
				if(matchClipRect.matches()) {
					// Joins the four numbers in their original order, so
					// "ABClipRect_1&10&20&300&300&..." becomes "10:20:300:300". A parameter that
					// does not match leaves clipRect null.
					clipRect = matchClipRect.group(1) + ":" + matchClipRect.group(2) + ":" + matchClipRect.group(3) + ":" + matchClipRect.group(4);
					Log2.debug("org.dmfs.vcardadapter.entity.VCardPHOTOEntity","clipping:"+clipRect);
				}
			}

			// check if no image data was given by the photo
			if (photoData == null && photoUrl != null) {
				// The loader is used only for URI-only photos. Inline data is never replaced by a
				// download.
				photoData = resourceLoader.value(photoUrl);
			}

			if(photoData!=null)
			{	
				// The clip rectangle is applied first, while the image still has the size it was
				// read with. Square cropping and scaling to at most 1080x1080 follow.
				PhotoCropper photoCropper = new PhotoCropper(photoData);
				if (clipRect != null) {
					ContactPhotoEntity.applyClipRect(photoCropper, clipRect);
				}
				photoCropper.cropToSquare();
				photoCropper.scaleDown(1080, 1080);
				// Images under 256 px high after scaling are stored at quality 97 and larger ones
				// at 75, so a 200 px image uses 97.
				int jpegQuality = photoCropper.getScaledHeight() < 256 ? 97 : 75;
				photoData = photoCropper.compressToJpeg(jpegQuality);
			}
		
			// the key is the MD5 hash of the image data, or the url if there is no image data
			if(photoData!=null)
			{
				// The digest covers the recompressed JPEG, not the bytes as received.
				final byte[] photoDigest = StringUtils.digest("MD5", photoData);
				final String photoHex = StringUtils.toHex("", photoDigest);
				photoKey = photoHex;
			}
			else
			{
				// With neither data nor URL, photoKey is null and describe() ends in "null".
				photoKey = photoUrl;
				Log2.debug("org.dmfs.vcardadapter.entity.VCardPHOTOEntity", "image source " + photoKey);
			}
					
			photoEntity = photo;
		}
		catch (Throwable e)
		{
			// Lets the checked IOException above leave the constructor unchanged.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Creates a new PHOTO entry for a VCard from an item
	 * @param item describing the PHOTO entry
	 * @throws Exception
	 */
	public VCardPhotoEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public String dataText()
	{
		return clipRect;
	}


	@Override
	public byte[] payload()
	{
		return photoData;
	}

	@Override
	public boolean matches(Item item) throws Exception
	{
		// Two photos match when they have the same key, i.e. the same data digest or the same URL.
		return isCompatible(item) && describe().equals(item.describe());
	}

	@Override
	public boolean writeCard(VCard vCard) throws VCardException
	{
		if(!changed && !deleted)
		{
			// this item was neither changed nor deleted
			return false;
		}
		if(deleted)
		{
			// remove if deleted
			vCard.removeEntity(photoEntity);
			
			// reset flags
			deleted = false;
			changed = false;
			
			// reset internal representation
			photoEntity = null;
			
			return true;
		}
		else if(changed)
		{
			// first, remove existing photo
			if(photoEntity != null)
			{
				vCard.removeEntity(photoEntity);
			}
			
			// set data, use url if no image data is available
			Object imageDataOrUrl = photoData == null ? photoUrl : photoData; 
				
			// create new PHOTO entity
			photoEntity = (PhotoEntity) VCard.createEntity("", "PHOTO", imageDataOrUrl);
			vCard.addEntity(photoEntity);
		}
		
		changed = false;
		
		return true;
	}

	@Override
	public void attach(Item item)
	{
		// Throws ClassCastException unless isCompatible(item) holds. clipRect is not taken from
		// the item, so it keeps its old value.
		UrlDataItem photo = (UrlDataItem) item;
		
		photoData = photo.payload();
		photoUrl = photo.getURL();
		
		if(photoData!=null)
		{
			final byte[] photoDigest = StringUtils.digest("MD5", photoData);
			final String photoHex = StringUtils.toHex("", photoDigest);
			photoKey = photoHex;
		}
		else
		{
			photoKey = photoUrl;
		}
		
		changed = true;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// Related means the same photo key and also an equal clip rectangle text, where null
		// equals null.
		return matches(item) && TextUtils.equals(clipRect, ((UrlDataItem) item).dataText());
	}

	@Override
	public String describe()
	{
		return "org.dmfs.sync.entities.contacts.SyncPhoto:" + photoKey;
	}

	@Override
	protected boolean isCompatible(Item item)
	{
		return UrlDataItem.class.isInstance(item);
	}


	@Override
	public String getURL()
	{
		return photoUrl;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased at runtime, so the original throwable is thrown as is.
		throw (T) thrown;
	}

}
