package app.sync.vcard;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.SortedItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCard Entity for ROLE Entries
 * 
 * 
 */
public class VCardRoleEntity extends VCardEntity implements SortedItem
{
	/*
	 * fields of the ROLE property we read from the original Entity
	 */
	private String role;

	
	// The original VCard ROLE entity
	private TextEntity roleEntity = null;
	
	/**
	 * Only ROLE properties are accepted. The parsed entity is kept so writeCard can remove or
	 * replace it.
	 */
	public VCardRoleEntity(VCardProperty entity) throws IOException 
	{
		if(! "ROLE".equals(entity.getName()))
		{
			throw new IOException("can not load contact");
		}
		
		TextEntity role = (TextEntity) entity;
		this.role = role.getText();
				
		// done
		roleEntity = role;
	}
	
	/**
	 * Creates a new ROLE entry for a VCard from an item
	 * @param item describing the ROLE entry
	 * @throws Exception
	 */
	public VCardRoleEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public String getRole()
	{
		return role;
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
			vCard.removeEntity(roleEntity);
			
			// reset flags
			deleted = false;
			changed = false;
			
			// reset internal representation
			roleEntity = null;
			
			return true;
		}
		else if(changed)
		{
			// first, remove existing role
			if(roleEntity != null)
			{
				vCard.removeEntity(roleEntity);
			}
			
			// create new ROLE entity
			if(role != null)
			{
				// A null role leaves the old ROLE removed and writes none.
				roleEntity = (TextEntity) VCard.createEntity("", "ROLE", role);
				vCard.addEntity(roleEntity);
			}
		}
		
		changed = false;
		
		return true;
	}

	@Override
	public void attach(Item item)
	{
		// Throws ClassCastException unless isCompatible(item) holds.
		SortedItem role = (SortedItem) item;
		
		this.role = role.getRole();
		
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
		// The role text alone identifies the item, so editing it makes matches() fail against the
		// old item.
		return "org.dmfs.sync.entities.contacts.SyncOrganization:" + role;
	}

	@Override
	protected boolean isCompatible(Item item)
	{
		return SortedItem.class.isInstance(item);
	}


}
