/*
 * Reads a group member's UID from a MEMBER or X-ADDRESSBOOKSERVER-MEMBER property and matches it
 * against TextItem items by a key built from that UID. writeCard leaves the card untouched.
 */
package app.sync.vcard;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import h.a.x.entity.Item;
import app.visit.entity.property.TextItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the member of a group 
 * 
 */
public class MemberEntity extends VCardEntity implements TextItem {
	private TextEntity entity = null;
	private String memberUid;
	
	public MemberEntity(VCardProperty vCardProperty) throws IOException {
		if (!("MEMBER".equals(vCardProperty.getName()) ||
				"X-ADDRESSBOOKSERVER-MEMBER".equals(vCardProperty.getName()))) 
		{
			throw new IOException("can not load member");
		}
		final TextEntity memberEntry = (TextEntity)vCardProperty;
		memberUid = memberEntry.getText();
		// The 9-character "urn:uuid:" prefix is stripped, so "urn:uuid:abc" and a bare "abc" give
		// the same UID and the same describe key.
		if(memberUid.startsWith("urn:uuid:")) {
			memberUid= memberUid.substring(9);
		}
		entity = memberEntry;
		Log2.debug("org.dmfs.vcardadapter.entity.VCardMemberEntity", "Create Member entry "+ memberUid);
	}

	public MemberEntity(Item item) throws Exception {
		super(item);
	}

	@Override
	protected boolean isCompatible(Item item) {
		return (item instanceof TextItem);
	}

	@Override
	public boolean matches(Item item) throws Exception {
		if (!isCompatible(item))
			return false;

		return describe().equals(item.describe());
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception {
		// Equal describe keys already mean equal UIDs, so no further field check is needed.
		return matches(item);
	}

	@Override
	public void attach(Item item) {
		memberUid = ((TextItem) item).text();
		changed = true;
	}

	@Override
	public String describe() {
		return "org.dmfs.sync.entities.contacts.SyncMember" + memberUid;
	}

	@Override
	public boolean writeCard(VCard card) {
		// Always returns false and never alters the card.
		return false;
	}

	@Override
	public String text() {
		return memberUid;
	}


}
