package app.sync.vcard;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.CodedItem;
import org.dmfs.norvavo.vcard.TextListEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

public class GroupEntity extends VCardEntity implements CodedItem
{
    private TextListEntity entity = null;

    private String         groupName;

    /**
     * Constructor for reading contact information from a vCard
     *
     * @param entry
     *            Entry for contact information
     * @throws IOException
     *             if the entry is not a categories entry
     */
    public GroupEntity(VCardProperty entry) throws IOException
    {
        if ("CATEGORIES".equals(entry.getName()))
        {
            TextListEntity groupEntry = (TextListEntity) entry;
            // Only the first comma-separated category is kept; the rest of the list is not read.
            final String[] groups = groupEntry.getValues(",");
            this.groupName = groups[0];
            this.entity = (TextListEntity) entry;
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
    public GroupEntity(Item sync) throws Exception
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
        // skip if no changes
        if (!changed && !deleted)
        {
            return false;
        }

        // deleting group
        if (deleted)
        {
            vcard.removeEntity(this.entity);

            this.changed = false;
            this.deleted = false;
            this.entity = null;
            return true;
        }

        // create and modify
        if (changed)
        {
            if (this.entity != null)
            {
                vcard.removeEntity(this.entity);
            }

            // add group if not null
            if (this.groupName != null)
            {
                this.entity = (TextListEntity) VCard.createEntity("", "CATEGORIES", this.groupName);

                // register new entity
                vcard.addEntity(this.entity);
            }
        }

        this.changed = false;
        return true;
    }

    @Override
    public void attach(Item sync)
    {
        this.groupName = ((CodedItem) sync).code();
        this.changed = true;
    }

    @Override
    public boolean isRelatedTo(Item sync) throws Exception
    {
        // The name is the whole content and is already part of describe(), so matching is enough.
        return this.matches(sync);
    }

    @Override
    public String describe()
    {
        // Upper-casing makes the match ignore case: "Friends" and "FRIENDS" both give
        // "org.dmfs.sync.entities.contacts.SyncGroup:FRIENDS".
        return "org.dmfs.sync.entities.contacts.SyncGroup:" + this.groupName.toUpperCase();
    }

    @Override
    protected boolean isCompatible(Item sync)
    {
        return sync instanceof CodedItem;
    }

    @Override
    public String code()
    {
        return groupName;
    }
}
