/*
 * Maps a contact's organization between the ORG property of a vCard and sync items, with the name
 * in component 0 and the unit in component 1. describe returns a constant, so every DescribedItem
 * matches, and isRelatedTo also needs the name and unit to equal brief() and detail(). attach
 * copies those two values in and sets changed. writeCard then replaces the stored property, or
 * removes it when the entry is deleted.
 */
package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.DescribedItem;
import org.dmfs.norvavo.vcard.StructuredTextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the organization of a contact
 * 
 */
public class OrganizationEntity extends VCardEntity implements DescribedItem {
    /**
     * ORG property read from the card or last written to it. writeCard removes it before adding a
     * replacement.
     */
    private StructuredTextEntity entity = null;

    private String organizationName;
    private String unit;

    /**
     * Create a new {@link OrganizationEntity}.
     * 
     * @param entry
     *            the {@link VCardProperty}.
     * @throws IOException
     *             if the {@link VCardProperty} doesn't contain an organizationfield.
     */
    public OrganizationEntity(VCardProperty entry) throws IOException {
        if ("ORG".equals(entry.getName())) {
            final StructuredTextEntity text = (StructuredTextEntity) entry;
            organizationName = text.getComponent(0);
            unit = text.getComponent(1);
        } else {
            throw new IOException("can not load contact");
        }

        entity = (StructuredTextEntity) entry;
    }

    /**
     * This creates a new {@link OrganizationEntity} instance. It should be used in order to create a new entity.
     * 
     * @param item
     *            the given {@link Item}.
     * @throws Exception
     */
    public OrganizationEntity(Item item) throws Exception {
        super(item);
    }

    @Override
    protected boolean isCompatible(Item item) {
        return (DescribedItem.class.isInstance(item));
    }

    @Override
    public boolean matches(Item item) throws Exception {
        if (!isCompatible(item))
            return false;

        return describe().equals(item.describe());
    }

    @Override
    public boolean isRelatedTo(Item item) throws Exception {
        // TextUtils.equals treats two nulls as equal, so an entry with no unit relates to an item
        // with no detail.
        return matches(item) && TextUtils.equals(organizationName, ((DescribedItem)item).brief())
                && TextUtils.equals(unit, ((DescribedItem)item).detail());
    }

    @Override
    public void attach(Item item) {
        organizationName = ((DescribedItem) item).brief();

        unit = ((DescribedItem) item).detail();

        changed = true;
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncOrganization";
    }

    @Override
    public boolean writeCard(VCard card) throws VCardException {
        // With nothing pending, the card is left as it is and false is returned.
        if (!changed && !deleted)
            return false;

        if (deleted) {
            card.removeEntity(entity);
            deleted = false;
            changed = false;
            entity = null;
        } else if (changed) {
            if (entity != null) {
                card.removeEntity(entity);
            }
            // Components go in the order the constructor reads them, name then unit, so a round
            // trip keeps each value in place.
            entity = (StructuredTextEntity) VCard.createEntity("", "ORG", new String[] { organizationName, unit });
            card.addEntity(entity);
        }

        // Reached after either branch, so the entry stays clean until the next attach.
        changed = false;
        return true;
    }

    @Override
    public String brief() {
        return organizationName;
    }

    @Override
    public String detail() {
        return unit;
    }

}
