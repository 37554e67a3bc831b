package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Set;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.TypedNamedItem;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.norvavo.vcard.RelationTypes;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCard Entity for X-ABRELATEDNAMES Entries
 * 
 *
 */
public class VCardRelatedNameEntity extends VCardEntity implements TypedNamedItem
{
	/*
	 * fields of the X-ABRELATEDNAMES property we read from the original Entity
	 */
	private String name;
	private int type;
	private String customLabel;
	
	// The original VCard X-ABRELATEDNAMES entity
	private TextEntity relatedEntity = null;
	
	// The original X-ABLabel entity
	private TextEntity labelEntity = null;

	public VCardRelatedNameEntity(VCardProperty entity) throws IOException
	{
		if(! "X-ABRELATEDNAMES".equals(entity.getName()))
		{
			throw new IOException("can not load contact");
		}
		
		TextEntity rel = (TextEntity) entity;
		name = rel.getText();
		
		type = rel.getTypeCode();
		
		// take label from type
		if(type == 0)
		{
			// Type code 0 means no known relation. The custom label is then formatted from the
			// TYPE parameter values.
			final Set<String> types = (Set<String>) rel.getParameterValues("TYPE");

			customLabel = RelationTypes.formatTypes(types);
			Log2.debug("org.dmfs.vcardadapter.entity.VCardXABRELATEDNAMESEntity", "get custom type " + customLabel);
		}
				
		// done
		relatedEntity = rel;
		Log2.debug("org.dmfs.vcardadapter.entity.VCardXABRELATEDNAMESEntity", "Create VCardentity Relation from entry " + name + " type " + type);

	}
	
	/**
	 * Creates a new X-ABRELATEDNAMES entry for a VCard from an item
	 * @param item describing the X-ABRELATEDNAMES entry
	 * @throws Exception
	 */
	public VCardRelatedNameEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public void parseLabel(TextEntity label)
	{
		final String labelText = label.getText();

		// An X-ABLABEL overrides the type taken from the property. The label entity is kept so
		// writeCard can update or remove it.
		type = RelationTypes.relationCode(labelText);
		if(type == 0)
		{
			customLabel = RelationTypes.stripWrapper(labelText);
			Log2.debug("org.dmfs.vcardadapter.entity.VCardXABRELATEDNAMESEntity", "get custom type from label " + customLabel);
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
		// related names are only written if syncing them is enabled
		if (!SyncPackageState.syncRelations) {
			// The flags are left untouched, so pending changes and deletions stay queued while
			// syncing relations is off.
			return false;
		}
		if(!changed && !deleted)
		{
			// this item was neither changed nor deleted
			return false;
		}
		if(deleted)
		{
			// remove if deleted
			vCard.removeEntity(relatedEntity);
			
			if (labelEntity != null) {
				vCard.removeEntity(labelEntity);
			}
			
			// reset flags
			deleted = false;
			changed = false;
			
			// reset internal representation
			relatedEntity = null;
			
			return true;
		}
		else if(changed)
		{
			// first, remove existing reltype
			if(relatedEntity != null)
			{
				vCard.removeEntity(relatedEntity);
			}
			
			// create new relation entity
			if(name != null)
			{				
				// A non-null label means an X-ABLABEL is needed, and it must share its group name
				// with X-ABRELATEDNAMES.
				String thisLabel = RelationTypes.relationLabel(type, customLabel);
				String labelname = "";
				if (labelEntity != null && thisLabel != null) {
					// keep the previous label name, remove it if no label necessary anymore 
					labelname = labelEntity.getGroup();
				}
				if (labelEntity == null && thisLabel != null) {
					// Every run of non-alphanumerics is dropped, so "J. R-Q" gives "itemrelJRQ".
					labelname = "itemrel" + name.replaceAll("[^a-zA-Z\\d]+", ""); // strip non alphanumeric chars  
				}
				relatedEntity = (TextEntity) VCard.createEntity(labelname, "X-ABRELATEDNAMES", name);
				// With no known type, the type code is derived from the custom label.
				relatedEntity.setTypeCode(type != 0 ? type : RelationTypes.fallbackCode(customLabel));
				vCard.addEntity(relatedEntity);
				if (thisLabel != null) {
					Log2.debug("org.dmfs.vcardadapter.entity.VCardXABRELATEDNAMESEntity", "Committing label " + thisLabel);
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
		TypedNamedItem reltype = (TypedNamedItem) item;
		
		name = reltype.getName();
		
		type = reltype.getType();
		customLabel = reltype.category();
		
		changed = true;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// Same name alone is not enough: type and custom label must also be equal.
		return matches(item) && type == ((TypedNamedItem) item).getType() && TextUtils.equals(customLabel, ((TypedNamedItem) item).category());
	}

	@Override
	public String describe()
	{
		// The name alone identifies the item. Type and label do not affect matches().
		return "org.dmfs.sync.entities.contacts.SyncRelatedName:" + name;
	}

	@Override
	protected boolean isCompatible(Item item)
	{
		return TypedNamedItem.class.isInstance(item);
	}


	@Override
	public String category()
	{
		return customLabel;
	}


	@Override
	public String getName()
	{
		return name;
	}


	@Override
	public int getType()
	{
		return type;
	}


}
