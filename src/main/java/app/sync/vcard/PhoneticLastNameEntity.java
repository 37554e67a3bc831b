package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.KeyedItem;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the last phonetic name of a contact.
 */
public class PhoneticLastNameEntity extends VCardEntity implements KeyedItem {
    private String phoneticLastName;
    private TextEntity entity = null;

    /**
     * Create a new {@link PhoneticLastNameEntity}.
     *
     * @param entry the {@link VCardProperty}.
     * @throws IOException if the {@link VCardProperty} doesn't contain a phonetic last name field.
     */
    public PhoneticLastNameEntity(VCardProperty entry) throws IOException {
        // Only X-PHONETIC-LAST-NAME is accepted. The parsed property is kept so a later write can
        // replace it.
        if ("X-PHONETIC-LAST-NAME".equals(entry.getName())) {
            TextEntity text = (TextEntity) entry;
            phoneticLastName = text.getText();
            entity = text;

            Log2.debug("org.dmfs.vcardadapter.entity.VCardPHONETICLASTNAMEEntity",
                    "Create VCardEntity PHONETIC_LAST_NAME "
                            + "from entry " + phoneticLastName);
        } else {
            throw new IOException("can not load contact");
        }
    }

    /**
     * This creates a new {@link PhoneticLastNameEntity} instance. It should be used in order to create a new
     * entity.
     *
     * @param item the given {@link Item}.
     * @throws Exception
     */
    public PhoneticLastNameEntity(Item item) throws Exception {
        super(item);
    }

    @Override
    protected boolean isCompatible(Item item) {
        return (item instanceof KeyedItem);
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
                TextUtils.equals(phoneticLastName, ((KeyedItem) item).primaryKey());
    }

    @Override
    public void attach(Item item) {
        phoneticLastName = ((KeyedItem) item).primaryKey();

        changed = true;
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncPhoneticLastName";
    }

    @Override
    public boolean writeCard(VCard card) throws VCardException {
        // With phonetic sync off, changed and deleted stay set, so pending edits are kept.
        if (!SyncPackageState.syncPhoneticNames) return false;

        if (!changed && !deleted) return false;

        // an empty name removes the entity
        if (deleted || TextUtils.isEmpty(phoneticLastName)) {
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
            if (phoneticLastName != null) {
                entity = (TextEntity) VCard.createEntity("",
                        "X-PHONETIC-LAST-NAME", phoneticLastName);
                card.addEntity(entity);
            }
        }

        // true tells the caller the card was changed.
        changed = false;
        return true;
    }

    @Override
    public String primaryKey() {
        return phoneticLastName;
    }
}
