/*
 * Maps an anniversary date between a vCard ANNIVERSARY or X-ANNIVERSARY property and a sync item
 * that carries a date. Reading from the vCard keeps the parsed property, and attaching a sync item
 * stores its date and marks the entity changed. writeCard then updates the existing date property
 * in place, adds a new X-ANNIVERSARY one, or removes it when the entity is marked deleted.
 */
package app.sync.vcard;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.DatedItem;
import org.dmfs.norvavo.vcard.DateEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

public class AnniversaryEntity extends VCardEntity implements DatedItem
{
    private DateEntity entity = null;

    private Date       date;

    public AnniversaryEntity(VCardProperty entry) throws IOException
    {
        // Both the standard and the extended property name are read, but new properties are always
        // written as X-ANNIVERSARY.
        if ("X-ANNIVERSARY".equals(entry.getName()) || "ANNIVERSARY".equals(entry.getName()))
        {
            DateEntity dateEntry = (DateEntity) entry;
            try
            {
                this.date = dateEntry.getDate();
            }
            catch (ParseException e)
            {
                // An unparsable date becomes the epoch instant instead of failing, so the entity
                // and its property are still kept.
                this.date = new Date(0);
            }
            this.entity = (DateEntity) entry;
            Log2.debug("org.dmfs.vcardadapter.entity.VCardANNIVERSARYEntity", "Create VCardentity ANNIVERSARY from entry " + this.date.toString());
            return;
        }

        throw new IOException("can not load contact");
    }

    /**
     * Constructor for merging contact information from a sync source
     *
     * @param sync
     *            Sync source entity to merge
     * @throws Exception
     *             if the sync entity is not compatible
     */
    public AnniversaryEntity(Item sync) throws Exception
    {
        super(sync);
    }

    @Override
    public boolean matches(Item sync) throws Exception
    {
        // describe is a fixed string, so any DatedItem matches; the date itself is compared only
        // in isRelatedTo.
        return this.isCompatible(sync) && this.describe().equals(sync.describe());
    }

    @Override
    public boolean writeCard(VCard vcard) throws VCardException
    {
        // Skip, nothing changed
        if (!changed && !deleted)
        {
            return false;
        }

        // Delete entry
        if (deleted)
        {
            vcard.removeEntity(this.entity);

            this.changed = false;
            this.deleted = false;
            this.entity = null;
            return true;
        }

        // Create or modify
        if (changed)
        {
            // Modify existing entity
            if (this.entity != null)
            {
                // An existing property is edited in place, so it keeps its name and group in the
                // card.
                this.entity.setDate(this.date);
            }
            else
            {
                // Create new entity
                this.entity = (DateEntity) VCard.createEntity("", "X-ANNIVERSARY", this.date);
                vcard.addEntity(this.entity);
            }
        }

        this.changed = false;
        return true;
    }

    @Override
    public void attach(Item sync)
    {
        // A null date from the sync item leaves the current date and the changed flag untouched,
        // so nothing is written for it.
        Date date = ((DatedItem) sync).createdDate();

        if (date != null)
        {
            this.date = date;
            this.changed = true;
        }
    }

    @Override
    public boolean isRelatedTo(Item sync) throws Exception
    {
        if (!this.matches(sync))
        {
            return false;
        }

        // If date not matching, not related
        if (this.date == null || !this.date.equals(((DatedItem) sync).createdDate()))
        {
            return false;
        }

        return true;
    }

    @Override
    public String describe()
    {
        return "org.dmfs.sync.entities.contacts.SyncAnniversary";
    }

    @Override
    protected boolean isCompatible(Item sync)
    {
        return DatedItem.class.isInstance(sync);

    }

    @Override
    public Date createdDate()
    {
        return date;
    }
}
