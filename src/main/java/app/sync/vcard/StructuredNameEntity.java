package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.PrefixedItem;
import org.dmfs.norvavo.vcard.StructuredTextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the name of a contact.
 * 
 */
public class StructuredNameEntity extends VCardEntity implements PrefixedItem {

	private StructuredTextEntity entity = null;

	private String familyName; // vcard value 0
	private String givenName; // vcard value 1
	private String middleName; // vcard value 2
	private String prefix; // vCard value 3
	private String suffix; // vCard value 4

	/**
	 * Create a new {@link StructuredNameEntity}.
	 * 
	 * @param entry
	 *            the {@link VCardProperty} containing the name data.
	 * @throws IOException
	 *             if the {@link VCardProperty} doesn't contain a name field.
	 */
	public StructuredNameEntity(VCardProperty entry) throws IOException {
		// Components are read by position: 0 family, 1 given, 2 middle, 3 prefix, 4 suffix.
		if ("N".equals(entry.getName())) {
			// entry contains name
			final StructuredTextEntity text = (StructuredTextEntity) entry;
			givenName = text.getComponent(1);
			familyName = text.getComponent(0);
			middleName = text.getComponent(2);
			suffix = text.getComponent(4);
			prefix = text.getComponent(3);

		}
		else {
			throw new IOException("can not load contact");
		}

		entity = (StructuredTextEntity) entry;
	}

	/**
	 * This creates a new {@link StructuredNameEntity} instance. It should be used in order to create a new entity.
	 * 
	 * @param item
	 *            the given {@link Item}.
	 * @throws Exception
	 */
	public StructuredNameEntity(Item item) throws Exception {
		super(item);
	}

	@Override
	protected boolean isCompatible(Item item) {
		return (PrefixedItem.class.isInstance(item));
	}

	@Override
	public boolean matches(Item item) throws Exception {
		if (!isCompatible(item))
			return false;

		return describe().equals(item.describe());
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception {
		// All five parts are compared. The accessor names differ from the field names, and this
		// pairing must stay the same as in attach.
		return matches(item) && TextUtils.equals(givenName, ((PrefixedItem)item).middle())
				&& TextUtils.equals(familyName, ((PrefixedItem)item).tail())
				&& TextUtils.equals(middleName, ((PrefixedItem)item).suffix()) 
				&& TextUtils.equals(suffix, ((PrefixedItem)item).fileExtension())
				&& TextUtils.equals(prefix, ((PrefixedItem)item).getPrefix());
	}

	@Override
	public void attach(Item item) {
		givenName = ((PrefixedItem) item).middle();
		familyName = ((PrefixedItem) item).tail();
		middleName = ((PrefixedItem) item).suffix();
		suffix = ((PrefixedItem) item).fileExtension();
		prefix = ((PrefixedItem) item).getPrefix();
		
		changed = true;

	}

	@Override
	public String describe() {
		// The key is constant, so any name item matches and a contact holds at most one N
		// property.
		return "org.dmfs.sync.entities.SyncStructuredName";
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public String middle() {
		return givenName;
	}

	@Override
	public String tail() {
		return familyName;
	}

	@Override
	public String suffix() {
		return middleName;
	}
	
	@Override
	public String fileExtension() {
		return suffix;
	}

	@Override
	public boolean writeCard(VCard card) throws VCardException {
		// Nothing is written unless the entity was changed or deleted. A false result leaves the
		// card untouched.
		if (!changed && !deleted)
			return false;

		if (deleted) {
			card.removeEntity(entity);
			deleted = false;
			changed = false;
			entity = null;
		}
		else if (changed) {
			// entity exists - update
			if (entity != null) {
				card.removeEntity(entity);
			}

			// Parts are written in the positions they were read from, so reading and then writing
			// keeps each part in place.
			entity = (StructuredTextEntity) VCard.createEntity("", "N", new String[] { familyName, givenName, middleName,
					prefix, suffix });
			card.addEntity(entity);
		}

		changed = false;
		return true;
	}



}
