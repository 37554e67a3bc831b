/*
 * Maps one email address between a vCard EMAIL property and a sync item carrying the address, a
 * numeric type and an optional custom label. Reading from the vCard takes the text and type code,
 * and parseLabel may later replace the type from a grouped X-ABLABEL. Attaching a sync item copies
 * all three values and marks the entity changed. writeCard rebuilds the EMAIL property together
 * with its label, or removes both on deletion.
 */
package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.TypedItem;
import org.dmfs.norvavo.vcard.PhoneEmailTypes;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

public class EmailEntity extends VCardEntity implements TypedItem
{
    private TextEntity entity      = null;

    /**
     * Label property sharing the EMAIL group; reused on later writes so the label is updated
     * rather than duplicated.
     */
    private TextEntity labelEntity = null;

    private String     address;
    private int        type;

    /**
     * Custom label text, used when type is 0.
     */
    private String     label;

    /**
     * Constructor for reading contact information from a vCard
     *
     * @param entry
     *            Entry for contact information
     * @throws IOException
     *             if the entry is not an email address
     */
    public EmailEntity(VCardProperty entry) throws IOException
    {
        if ("EMAIL".equals(entry.getName()))
        {
            TextEntity emailEntry = (TextEntity) entry;
            address = emailEntry.getText();

            type = emailEntry.getTypeCode();

            this.entity = (TextEntity) entry;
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
    public EmailEntity(Item sync) throws Exception
    {
        super(sync);
    }

    @Override
    public void parseLabel(TextEntity entry)
    {
        String labelName = entry.getText();
        // A code of 0 means the label names no known type, so the unwrapped text is kept as a
        // custom label.
        type = PhoneEmailTypes.codeForName(labelName);
        if (type == 0)
        {
            label = PhoneEmailTypes.stripWrapper(labelName);
            Log2.debug("org.dmfs.vcardadapter.entity.VCardEMAILEntity", "get custom type from label " + label);
        }

        this.labelEntity = entry;
    }

    @Override
    public boolean matches(Item sync) throws Exception
    {
        // describe includes the address, so only an entry with the same address text matches.
        return isCompatible(sync) && describe().equals(sync.describe());
    }

    @Override
    public boolean writeCard(VCard vcard) throws VCardException
    {
        // No changes, skip
        if (!changed && !deleted)
        {
            return false;
        }

        // Delete email address
        if (deleted)
        {
            vcard.removeEntity(this.entity);

            // Remove label if existing
            if (this.labelEntity != null)
            {
                vcard.removeEntity(this.labelEntity);
            }

            this.changed = false;
            this.deleted = false;
            this.entity = null;
            return true;
        }

        // Modify field
        if (changed)
        {
            if (this.entity != null)
            {
                // The old EMAIL property is always removed; when address is null nothing is added
                // back, so the address disappears from the card.
                vcard.removeEntity(this.entity);
            }

            // Add email address
            if (this.address != null)
            {
                // labelName null means no X-ABLABEL is to be kept, which sends the write to the
                // label-removal branch below.
                String labelName = PhoneEmailTypes.nameForCode(type, label);

                // Group for new label
                String groupID = this.labelEntity != null && labelName != null ? this.labelEntity.getGroup() : "";

                // New group if no group set for label
                if (this.labelEntity == null && labelName != null)
                {
                    // Each run of characters outside a-z, A-Z and 0-9 is dropped from the address,
                    // e.g. "a_b" gives group "itememailab"; equal addresses therefore give equal
                    // group IDs.
                    groupID = "itememail" + address.replaceAll("[^a-zA-Z0-9]+", "");
                }

                // Store field
                this.entity = (TextEntity) VCard.createEntity(groupID, "EMAIL", this.address);
                // The type code is set on the new property because a freshly created entity
                // carries no type.
                this.entity.setTypeCode(type);

                vcard.addEntity(this.entity);

                // Create or modify label
                if (labelName != null)
                {
                    Log2.debug("org.dmfs.vcardadapter.entity.VCardEMAILEntity", "Committing label " + labelName);

                    // Modify label
                    if (this.labelEntity != null)
                    {
                        this.labelEntity.setText(labelName);
                    }
                    else
                    {
                        // Create new label
                        this.labelEntity = (TextEntity) VCard.createEntity(groupID, "X-ABLABEL", labelName);

                        vcard.addEntity(this.labelEntity);
                    }
                }
                else
                {
                    // Delete label
                    if (this.labelEntity != null)
                    {
                        vcard.removeEntity(this.labelEntity);
                        this.labelEntity = null;
                    }
                }
            }
        }

        this.changed = false;
        return true;
    }

    @Override
    public void attach(Item sync)
    {
        // typeCode on the sync item supplies the address text, matching this class's own typeCode,
        // which returns address.
        this.address = ((TypedItem) sync).typeCode();
        this.type = ((TypedItem) sync).getType();
        this.label = ((TypedItem) sync).typeName();
        this.changed = true;
    }

    @Override
    public boolean isRelatedTo(Item sync) throws Exception
    {
        if (!matches(sync))
        {
            return false;
        }

        // If type not matching, not related
        if (type != ((TypedItem) sync).getType() || !TextUtils.equals(this.label, ((TypedItem) sync).typeName()))
        {
            return false;
        }

        return true;

    }

    @Override
    public String describe()
    {
        return "org.dmfs.sync.entities.contacts.SyncEmail:" + this.address;
    }

    @Override
    protected boolean isCompatible(Item sync)
    {
        return TypedItem.class.isInstance(sync);

    }

    @Override
    public String typeName()
    {
        return label;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public String typeCode()
    {
        return this.address;
    }
}
