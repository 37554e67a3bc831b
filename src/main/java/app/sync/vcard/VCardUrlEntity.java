package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.LinkItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.UrlTypeMapper;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCard Entity for URL Entries
 * 
 * 
 */
public class VCardUrlEntity extends VCardEntity implements LinkItem
{
	/*
	 * fields of the URL property we read from the original Entity
	 */
	private String url;
	private int type;
	private String customLabel;
	
	// The original VCard URL entity
	private TextEntity urlEntity = null;
	
	// The original X-ABLabel entity
	private TextEntity labelEntity = null;

	public VCardUrlEntity(VCardProperty entity) throws IOException
	{
		if(! "URL".equals(entity.getName()))
		{
			throw new IOException("can not load url");
		}

		TextEntity theUrl = (TextEntity)entity;
		// No custom label is read from TYPE here. It is set only by parseLabel.
		url = theUrl.getText();		
		type = theUrl.getTypeCode();
		urlEntity = theUrl;
	}
	
	/**
	 * Creates a new URL entry for a VCard from an item
	 * @param item describing the URL entry
	 * @throws Exception
	 */
	public VCardUrlEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public void parseLabel(TextEntity label)
	{
		final String labelText = label.getText();

		// An X-ABLABEL overrides the type taken from URL. The label entity is kept so writeCard
		// can update or remove it.
		type = UrlTypeMapper.lookupTypeCode(labelText);
		if(type == 0)
		{
			customLabel = UrlTypeMapper.stripMarkers(labelText);
			Log2.debug("org.dmfs.vcardadapter.entity.VCardURLEntity", "get custom type from label " + customLabel);
		}					
		labelEntity = label;
	}


	@Override
	public boolean matches(Item item) throws Exception
	{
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
			vCard.removeEntity(urlEntity);
			
			if (labelEntity != null) {
				vCard.removeEntity(labelEntity);
			}
			
			// reset flags
			deleted = false;
			changed = false;
			
			// reset internal representation
			urlEntity = null;
			
			return true;
		}
		else if(changed)
		{
			// first, remove existing url
			if(urlEntity != null)
			{
				vCard.removeEntity(urlEntity);
			}
			
			// create new URL entity
			if(url != null)
			{				
				// A non-null label means an X-ABLABEL is needed, and it must share its group name
				// with the URL.
				String thisLabel = UrlTypeMapper.getLabelOrDefault(type, customLabel);
				String labelname = "";
				if (labelEntity != null && thisLabel != null) {
					// keep the previous label name, remove it if no label necessary anymore 
					labelname = labelEntity.getGroup();
				}
				if (labelEntity == null && thisLabel != null) {
					// For example, "x.y/z" gives the group "itemurlxyz".
					labelname = "itemurl" + url.replaceAll("[^a-zA-Z0-9]+", ""); // strip non alphanumeric chars  
				}
				urlEntity = (TextEntity) VCard.createEntity(labelname, "URL", url);
				// The type is written as is, including 0. There is no fallback lookup from the
				// custom label.
				urlEntity.setTypeCode(type);
				vCard.addEntity(urlEntity);
				if (thisLabel != null) {
					Log2.debug("org.dmfs.vcardadapter.entity.VCardURLEntity", "Committing label " + thisLabel);
					if (labelEntity != null) {
						labelEntity.setText(thisLabel);
					} else {
						labelEntity = (TextEntity) VCard.createEntity(labelname, "X-ABLABEL", thisLabel);
						vCard.addEntity(labelEntity);
					}
				} else {
						// The label is no longer needed, so the old X-ABLABEL is removed.
						if (labelEntity != null) {
							vCard.removeEntity(labelEntity);
							labelEntity = null;
						}
				}
				
			}
		}
		
		changed = false;
		
		return true;
	}

	@Override
	public void attach(Item item)
	{
		// Throws ClassCastException unless isCompatible(item) holds.
		LinkItem thisUrl = (LinkItem) item;
		
		url = thisUrl.getUrl();
		
		type = thisUrl.getType();
		customLabel = thisUrl.target();
		
		changed = true;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// Same URL alone is not enough: type and custom label must also be equal.
		return matches(item) && type == ((LinkItem) item).getType() && TextUtils.equals(customLabel, ((LinkItem) item).target());
	}

	@Override
	public String describe()
	{
		// The URL alone identifies the item. Type and label do not affect matches().
		return "org.dmfs.sync.entities.contacts.SyncUrl" + url;
	}

	@Override
	protected boolean isCompatible(Item item)
	{
		return LinkItem.class.isInstance(item);
	}


	@Override
	public String target()
	{
		return customLabel;
	}


	@Override
	public int getType()
	{
		return type;
	}


	@Override
	public String getUrl() {
		return url;
	}

}
