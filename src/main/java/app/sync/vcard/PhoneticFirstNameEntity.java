package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.FormattedItem;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the first phonetic name of a contact.
 */
public class PhoneticFirstNameEntity extends VCardEntity implements FormattedItem {
    private String phoneticFirstName;
    private TextEntity entity = null;

    /**
     * Create a new {@link PhoneticFirstNameEntity}.
     *
     * @param entry the {@link VCardProperty}.
     * @throws IOException if the {@link VCardProperty} doesn't contain a phonetic first name field.
     */
    public PhoneticFirstNameEntity(VCardProperty entry) throws IOException {
        // Only X-PHONETIC-FIRST-NAME is accepted. The parsed property is kept so a later write can
        // replace it.
        if ("X-PHONETIC-FIRST-NAME".equals(entry.getName())) {
            TextEntity text = (TextEntity) entry;
            phoneticFirstName = text.getText();
            entity = text;

            Log2.debug("org.dmfs.vcardadapter.entity.VCardPHONETICFIRSTNAMEEntity",
                    "Create VCardEntity PHONETIC_FIRST_NAME "
                            + "from entry " + phoneticFirstName);
        } else {
            throw new IOException("can not load contact");
        }
    }

    /**
     * This creates a new {@link PhoneticFirstNameEntity} instance. It should be used in order to create a new
     * entity.
     *
     * @param item the given {@link Item}.
     * @throws Exception
     */
    public PhoneticFirstNameEntity(Item item) throws Exception {
        super(item);
    }

    @Override
    protected boolean isCompatible(Item item) {
        return (item instanceof FormattedItem);
    }

    @Override
    public boolean matches(Item item) throws Exception {
        if (!isCompatible(item)) return false;

        return describe().equals(item.describe());
    }

    @Override
    public boolean isRelatedTo(Item item) throws Exception {
        // The key is constant, so the text is compared to tell an unchanged name from an edited
        // one.
        return matches(item) &&
                TextUtils.equals(phoneticFirstName, ((FormattedItem) item).format());
    }

    @Override
    public void attach(Item item) {
        phoneticFirstName = ((FormattedItem) item).format();

        changed = true;
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncPhoneticFirstName";
    }

    @Override
    public boolean writeCard(VCard card) throws VCardException {
        // With phonetic sync off, changed and deleted stay set, so pending edits are kept.
        if (!SyncPackageState.syncPhoneticNames) return false;

        if (!changed && !deleted) return false;

        // an empty name removes the entity
        if (deleted || TextUtils.isEmpty(phoneticFirstName)) {
            // Null counts as empty too, so clearing the name takes this branch and deletes the
            // property even if deleted is false.
            card.removeEntity(entity);
            deleted = false;
            changed = false;
            entity = null;
        }
        else if (changed) {
            // The old property is removed before the new one is added so only one remains.
            if (entity != null) {
                card.removeEntity(entity);
            }
            if (phoneticFirstName != null) {
                entity = (TextEntity) VCard.createEntity("",
                        "X-PHONETIC-FIRST-NAME", phoneticFirstName);
                card.addEntity(entity);
            }
        }

        // true tells the caller the card was changed.
        changed = false;
        return true;
    }

    @Override
    public String format() {
        return phoneticFirstName;
    }
}
