package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Set;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.NamedTypedItem;
import org.dmfs.norvavo.vcard.TelephoneTypeMapper;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCard Entity for TEL Entries
 * 
 * 
 */
public class VCardPhoneEntity extends VCardEntity implements NamedTypedItem
{
	/*
	 * fields of the TEL property we read from the original Entity
	 */
	private String number;
	private int type;
	private String customLabel;
	
	// The original VCard TEL entity
	private TextEntity phoneEntity = null;
	
	// The original X-ABLabel entity
	private TextEntity labelEntity = null;

	public VCardPhoneEntity(VCardProperty entity) throws IOException
	{
		// X-MS-TEL is accepted as an alternative name for TEL.
		if(! "TEL".equals(entity.getName()) &&  !"X-MS-TEL".equals(entity.getName()))
		{
			throw new IOException("can not load contact");
		}
		
		TextEntity phone = (TextEntity) entity;
		number = phone.getText();
		
		type = phone.getTypeCode();
		
		// take label from type
		if(type == 0)
		{
			// Type code 0 means no known type. The custom label is then built from the TYPE
			// parameter values.
			final Set<String> types = (Set<String>) phone.getParameterValues("TYPE");

			customLabel = TelephoneTypeMapper.getLabel(types);
			Log2.debug("org.dmfs.vcardadapter.entity.VCardTELEntity", "get custom type " + customLabel);
		}
				
		// done
		phoneEntity = phone;
	}
	
	/**
	 * Creates a new TEL entry for a VCard from an item
	 * @param item describing the TEL entry
	 * @throws Exception
	 */
	public VCardPhoneEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	public String aliasName()
	{
		return number;
	}


	@Override
	public void parseLabel(TextEntity label)
	{
		// An X-ABLABEL overrides the type taken from TEL. The label entity is kept so writeCard
		// can update or remove it.
		final String labelText = label.getText();

		type = TelephoneTypeMapper.lookupTypeCode(labelText);
		if(type == 0)
		{
			customLabel = TelephoneTypeMapper.stripMarkers(labelText);
			Log2.debug("org.dmfs.vcardadapter.entity.VCardTELEntity", "get custom type from label " + customLabel);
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
			vCard.removeEntity(phoneEntity);
			
			if (labelEntity != null) {
				vCard.removeEntity(labelEntity);
			}
			
			// reset flags
			deleted = false;
			changed = false;
			
			// reset internal representation
			phoneEntity = null;
			
			return true;
		}
		else if(changed)
		{
			// first, remove existing phone
			if(phoneEntity != null)
			{
				vCard.removeEntity(phoneEntity);
			}
			
			// create new TEL entity
			if(number != null)
			{				
				// A non-null label means an X-ABLABEL is needed, and it must share its group name
				// with the TEL.
				String thisLabel = TelephoneTypeMapper.getLabelOrDefault(type, customLabel);
				String labelname = "";
				if (labelEntity != null && thisLabel != null) {
					// keep the previous label name, remove it if no label necessary anymore 
					labelname = labelEntity.getGroup();
				}
				if (labelEntity == null && thisLabel != null) {
					// All non-digits are dropped, so "+1 (555) 010-0199" gives
					// "itemtel15550100199".
					labelname = "itemtel" + number.replaceAll("[^\\d]+", ""); // avoid consecutive non number chars  
				}
				phoneEntity = (TextEntity) VCard.createEntity(labelname, "TEL", number);
				// With no known type, the type code is derived from the custom label.
				phoneEntity.setTypeCode(type != 0 ? type : TelephoneTypeMapper.lookupIphoneType(customLabel));
				vCard.addEntity(phoneEntity);
				if (thisLabel != null) {
					Log2.debug("org.dmfs.vcardadapter.entity.VCardTELEntity", "Committing label " + thisLabel);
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
		NamedTypedItem phone = (NamedTypedItem) item;
		
		number = phone.aliasName();
		
		type = phone.getType();
		customLabel = phone.kindName();
		
		changed = true;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// Same number alone is not enough: type and custom label must also be equal.
		return matches(item) && type == ((NamedTypedItem) item).getType() && TextUtils.equals(customLabel, ((NamedTypedItem) item).kindName());
	}

	@Override
	public String describe()
	{
		// The number alone identifies the item. Type and label do not affect matches().
		return "org.dmfs.sync.entities.contacts.SyncPhone:" + number;
	}

	@Override
	protected boolean isCompatible(Item item)
	{
		return NamedTypedItem.class.isInstance(item);
	}


	@Override
	public String kindName()
	{
		return customLabel;
	}


	@Override
	public int getType()
	{
		return type;
	}


}
