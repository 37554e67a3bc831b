package app.sync.vcard;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.TitledItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCard Entity for TITLE Entries
 * 
 * 
 */
public class VCardTitleEntity extends VCardEntity implements TitledItem
{
	/*
	 * fields of the TITLE property we read from the original Entity
	 */
	private String title;

	
	// The original VCard TITLE entity
	private TextEntity titleEntity = null;
	
	/**
	 * Only TITLE properties are accepted. The parsed entity is kept so writeCard can remove or
	 * replace it.
	 */
	public VCardTitleEntity(VCardProperty entity) throws IOException 
	{
		if(! "TITLE".equals(entity.getName()))
		{
			throw new IOException("can not load contact");
		}
		
		TextEntity title = (TextEntity) entity;
		this.title = title.getText();
				
		// done
		titleEntity = title;
	}
	
	/**
	 * Creates a new TITLE entry for a VCard from an item
	 * @param item describing the TITLE entry
	 * @throws Exception
	 */
	public VCardTitleEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public String getTitle()
	{
		return title;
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
			vCard.removeEntity(titleEntity);
			
			// reset flags
			deleted = false;
			changed = false;
			
			// reset internal representation
			titleEntity = null;
			
			return true;
		}
		else if(changed)
		{
			// first, remove existing title
			if(titleEntity != null)
			{
				vCard.removeEntity(titleEntity);
			}
			
			// create new TITLE entity
			if(title != null)
			{
				// A null title leaves the old TITLE removed and writes none.
				titleEntity = (TextEntity) VCard.createEntity("", "TITLE", title);
				vCard.addEntity(titleEntity);
			}
		}
		
		changed = false;
		
		return true;
	}

	@Override
	public void attach(Item item)
	{
		// Throws ClassCastException unless isCompatible(item) holds.
		TitledItem title = (TitledItem) item;
		
		this.title = title.getTitle();
		
		changed = true;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		return matches(item);
	}

	@Override
	public String describe()
	{
		// The title text alone identifies the item, so editing it makes matches() fail against the
		// old item.
		return "org.dmfs.sync.entities.contacts.SyncTitle:" + title;
	}

	@Override
	protected boolean isCompatible(Item item)
	{
		return TitledItem.class.isInstance(item);
	}


}
