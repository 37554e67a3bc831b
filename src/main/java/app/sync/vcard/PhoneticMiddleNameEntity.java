package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.PathItem;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the middle phonetic name of a contact.
 */
public class PhoneticMiddleNameEntity extends VCardEntity implements PathItem {
    private String phoneticMiddleName;
    private TextEntity entity = null;

    /**
     * Create a new {@link PhoneticMiddleNameEntity}.
     *
     * @param entry the {@link VCardProperty}.
     * @throws IOException if the {@link VCardProperty} doesn't contain a phonetic middle name field.
     */
    public PhoneticMiddleNameEntity(VCardProperty entry) throws IOException {
        // Only X-PHONETIC-MIDDLE-NAME is accepted. The parsed property is kept so a later write
        // can replace it.
        if ("X-PHONETIC-MIDDLE-NAME".equals(entry.getName())) {
            TextEntity text = (TextEntity) entry;
            phoneticMiddleName = text.getText();
            entity = text;

            Log2.debug("org.dmfs.vcardadapter.entity.VCardPHONETICMIDDLENAMEEntity",
                    "Create VCardEntity PHONETIC_MIDDLE_NAME "
                            + "from entry " + phoneticMiddleName);
        } else {
            throw new IOException("can not load contact");
        }
    }

    /**
     * This creates a new {@link PhoneticMiddleNameEntity} instance. It should be used in order to create a new
     * entity.
     *
     * @param item the given {@link Item}.
     * @throws Exception
     */
    public PhoneticMiddleNameEntity(Item item) throws Exception {
        super(item);
    }

    @Override
    protected boolean isCompatible(Item item) {
        return (item instanceof PathItem);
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
                TextUtils.equals(phoneticMiddleName, ((PathItem) item).path());
    }

    @Override
    public void attach(Item item) {
        phoneticMiddleName = ((PathItem) item).path();

        changed = true;
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncPhoneticMiddleName";
    }

    @Override
    public boolean writeCard(VCard card) throws VCardException {
        // With phonetic sync off, changed and deleted stay set, so pending edits are kept.
        if (!SyncPackageState.syncPhoneticNames) return false;

        if (!changed && !deleted) return false;

        // an empty name removes the entity
        if (deleted || TextUtils.isEmpty(phoneticMiddleName)) {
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
            if (phoneticMiddleName != null) {
                entity = (TextEntity) VCard.createEntity("",
                        "X-PHONETIC-MIDDLE-NAME", phoneticMiddleName);
                card.addEntity(entity);
            }
        }

        // true tells the caller the card was changed.
        changed = false;
        return true;
    }

    @Override
    public String path() {
        return phoneticMiddleName;
    }
}
