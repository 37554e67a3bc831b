/*
 * Maps one instant-messaging address between a vCard and sync items, reading an IMPP or extended
 * IM property and rebuilding those properties in writeCard. Handle, type code, protocol code and,
 * when that code is -1, protocol name live in fields that the SizedItem accessors expose and that
 * attach overwrites. describe joins protocol and handle into the key that matches compares, and
 * isRelatedTo also needs an equal type code.
 */
package app.sync.vcard;

import java.io.IOException;
import java.net.URI;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.ICalFormatException;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.SizedItem;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.norvavo.vcard.ImTypes;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the instant messaging
 * address of a contact
 * 
 */
public class ImEntity extends VCardEntity implements SizedItem {

	private String handle;
	private int type;
	private int protocolType;
	/**
	 * Set only when protocolType is -1, in which case describe uses it in place of the number.
	 */
	private String protocolName;
	private TextEntity entity = null;
	/**
	 * Extended IM property added next to an IMPP property, kept so both can be removed together on
	 * the next write.
	 */
	private TextEntity extEntity = null;

	public ImEntity(VCardProperty entry) throws IOException {
		String field = entry.getName();
		if ("IMPP".equals(field)) {
			final TextEntity text = (TextEntity) entry;
			// For "xmpp:user1" the scheme is "xmpp" and the handle becomes "user1". Text that is
			// not a valid URI makes URI.create throw IllegalArgumentException.
			URI uri = URI.create(text.getText());
			handle = uri.getSchemeSpecificPart();

			protocolType = ImTypes.protocolCode(uri.getScheme(),
					text.getParameter("X-SERVICE-TYPE"), null);
			if (protocolType == -1) {
				protocolName = ImTypes.serviceName(uri.getScheme(),
						text.getParameter("X-SERVICE-TYPE"));
			}
			type = text.getTypeCode();

		} else if (ImTypes.isExtendedIm(field)) {
			TextEntity text = (TextEntity) entry;
			// The property name itself names the service, so it is passed in place of a scheme and
			// service type.
			protocolType = ImTypes.protocolCode(null, null, field);
			if (protocolType == -1) {
				protocolName = ImTypes.serviceName(field, null);
			}

			handle = text.getText();
			type = text.getTypeCode();
		} else {
			throw new IOException("can not load im from '" + entry.toString()
					+ "'");
		}
		entity = (TextEntity) entry;
		Log2.debug("org.dmfs.vcardadapter.entity.VCardIMEntity",
				"Create VCard entity IM from entry " + handle + "  "
						+ protocolType + "  " + protocolName
						+ "  from '" + entry.toString() + "'");
	}

	public ImEntity(Item item) throws Exception {
		super(item);
	}

	@Override
	protected boolean isCompatible(Item item) {
		return SizedItem.class.isInstance(item);
	}

	@Override
	public boolean matches(Item item) throws Exception {
		if (!isCompatible(item))
			return false;

		return describe().equals(item.describe());
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception {
		return matches(item) && type == ((SizedItem) item).getType();
	}

	@Override
	public void attach(Item item) {
		handle = ((SizedItem) item).unit();
		type = ((SizedItem) item).getType();

		protocolType = ((SizedItem) item).sizeBytes();
		protocolName = ((SizedItem) item).sizeLabel();

		changed = true;
	}

	@Override
	public String describe() {
		// Protocol code 5 and handle "user1" give the prefix followed by "5:user1". With -1 the
		// protocol name replaces the number.
		return "org.dmfs.sync.entities.contacts.SyncIM" + (protocolType == -1 ? protocolName : protocolType) + ":"
				+ handle;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int sizeBytes() {
		return protocolType;
	}

	@Override
	public String sizeLabel() {
		return protocolName;
	}

	@Override
	public String unit() {
		return handle;
	}

	@Override
	public boolean writeCard(VCard card) throws VCardException,
			ICalFormatException {
		// When IM sync is switched off, nothing is written and false is returned.
		if (!SyncPackageState.syncIm) {
			return false;
		}
		if (!changed && !deleted)
		{
			return false;
		}

		if (deleted) {
			card.removeEntity(entity);
			if (extEntity != null) {
				card.removeEntity(extEntity);
				extEntity = null;
			}
			deleted = false;
			changed = false;
			entity = null;
		} else if (changed) {
			if (entity != null) {
				card.removeEntity(entity);
			}
			if (extEntity != null) {
				card.removeEntity(extEntity);
				extEntity = null;
			}
			if (handle != null) {
				Log2.debug("org.dmfs.vcardadapter.entity.VCardIMEntity",
						"create im " + protocolType + "   "
								+ protocolName + "  " + handle);
				String imLabel = ImTypes.imLabel(protocolType, protocolName);
				String imService = ImTypes.imService(protocolType,
						protocolName);
				// When the service has an extended property name, a property of that name holding
				// the bare handle is added.
				if (ImTypes.isExtendedIm(imLabel)) {
					entity = (TextEntity) VCard
							.createEntity("", imLabel, handle);
					// Any type code other than 3 is copied onto the property. With 3 the property
					// carries no type code.
					if (type != 3) {
						entity.setTypeCode(type);
					}
					card.addEntity(entity);
				}
				if (imService != null) {
					// entity is about to point to the new IMPP property, so the extended property
					// just added moves to extEntity.
					extEntity = ImTypes.isExtendedIm(imLabel) ? entity : null;
					entity = (TextEntity) VCard.createEntity("", "IMPP",
							ImTypes.servicePrefix(imService) + handle);
					if (type != 3) {
						entity.setTypeCode(type);
					}
					entity.setParameter("X-SERVICE-TYPE", imService);
					card.addEntity(entity);
				}
			}
		}

		changed = false;
		return true;
	}

}
