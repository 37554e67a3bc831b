package app.sync.vcard;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.ModifiedItem;
import org.dmfs.norvavo.vcard.DateEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

public class BirthdayEntity extends VCardEntity implements ModifiedItem
{
    private DateEntity entity = null;

    private Date       birthday;

    /**
     * Constructor for reading contact information from a vCard
     *
     * @param entry
     *            Entry for contact information
     * @throws IOException
     *             if the entry is not a birthday
     */
    public BirthdayEntity(VCardProperty entry) throws IOException
    {
        if ("BDAY".equals(entry.getName()))
        {
            DateEntity bdayEntry = (DateEntity) entry;
            try
            {
                this.birthday = bdayEntry.getDate();
            }
            catch (ParseException e)
            {
                // An unparseable BDAY fails with an unchecked exception, unlike the IOException
                // for a wrong name.
                throw new IllegalArgumentException("invalid birthday");
            }
            this.entity = (DateEntity) entry;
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
    public BirthdayEntity(Item sync) throws Exception
    {
        super(sync);
    }

    @Override
    public boolean matches(Item sync) throws Exception
    {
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
                // The old BDAY is removed and a new one is registered, not edited in place.
                vcard.removeEntity(this.entity);
            }

            // Create new entity
            this.entity = (DateEntity) VCard.createEntity("", "BDAY", this.birthday);
            vcard.addEntity(this.entity);
        }

        this.changed = false;
        return true;
    }

    @SuppressWarnings("boxing")
    @Override
    public void attach(Item sync)
    {
        Date date = ((ModifiedItem) sync).modifiedDate();

        // only change if valid
        if (Boolean.valueOf(date != null) == Boolean.valueOf(true))
        {
            this.birthday = date;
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
        if (this.birthday == null || !this.birthday.equals(((ModifiedItem) sync).modifiedDate()))
        {
            return false;
        }

        return true;
    }

    @Override
    public String describe()
    {
        // A fixed identity, so birthdays always match; isRelatedTo compares the dates.
        return "org.dmfs.sync.entities.contacts.SyncBirthday";
    }

    @Override
    protected boolean isCompatible(Item sync)
    {
        return ModifiedItem.class.isInstance(sync);
    }

    @Override
    public Date modifiedDate()
    {
        return birthday;
    }
}
