/*
 * Maps one postal address between a vCard ADR property and a sync item with seven text parts, a
 * numeric type and an optional custom label. An instance is built either from a parsed ADR
 * property, with parseLabel possibly called afterwards for a grouped X-ABLABEL, or from a sync
 * item through attach, which marks it changed. Matching and relation checks compare the describe
 * string and then type and label. writeCard later pushes pending changes or a deletion into the
 * vCard and clears the flags.
 */
package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.MultiFieldItem;
import org.dmfs.norvavo.vcard.AddressTypeMapper;
import org.dmfs.norvavo.vcard.StructuredTextEntity;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import org.dmfs.utils.StringUtils;
import app.sync.vcard.entity.VCardEntity;

public class AddressEntity extends VCardEntity implements MultiFieldItem
{
    /**
     * The ADR property this entity currently owns in the vCard; writeCard removes it before adding
     * a rebuilt one, so it must point at the property actually in the card.
     */
    private StructuredTextEntity structuredEntity = null;

    /**
     * X-ABLABEL property that shares the address's group; kept so a later write can update its
     * text in place instead of adding a second label.
     */
    private TextEntity            labelEntity      = null;

    private String                poBox;
    private String                extended;

    private String street;

    private String locality;
    private String region;
    private String postcode;
    private String country;

    /**
     * Type code from the ADR property or from the label mapper; 0 together with labelType marks a
     * custom label.
     */
    private int    type;
    private String labelType;

    /**
     * Constructor for reading contact information from a vCard
     *
     * @param entry
     *            Entry for contact information
     * @throws IOException
     *             if the entry is not an address
     */
    public AddressEntity(VCardProperty entry) throws IOException
    {
        // Components are read by position 0 to 6 in the ADR order post box, extended, street,
        // locality, region, postcode, country; any other property name ends in the IOException
        // below.
        if ("ADR".equals(entry.getName()))
        {
            StructuredTextEntity strucEntry = (StructuredTextEntity) entry;
            this.poBox = strucEntry.getComponent(0);
            this.extended = strucEntry.getComponent(1);
            this.street = strucEntry.getComponent(2);
            this.locality = strucEntry.getComponent(3);
            this.region = strucEntry.getComponent(4);
            this.postcode = strucEntry.getComponent(5);
            this.country = strucEntry.getComponent(6);
            this.type = strucEntry.getTypeCode();

            this.structuredEntity = strucEntry;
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
    public AddressEntity(Item sync) throws Exception
    {
        // The superclass constructor calls attach before this class's field initializers run, so
        // the two fields initialised to null are reset afterwards while the address parts, which
        // have no initializer, keep the attached values.
        super(sync);
    }

    @Override
    public void parseLabel(TextEntity entry)
    {
        String labelName = entry.getText();
        // A result of 0 is taken as no mapped type, so the marker-stripped label text is kept as
        // the custom labelType instead.
        type = AddressTypeMapper.codeForNull(labelName);
        if (type == 0)
        {
            labelType = AddressTypeMapper.stripMarkers(labelName);
            Log2.debug("org.dmfs.vcardadapter.entity.VCardADREntity", "get custom type from label " + labelType);
        }

        this.labelEntity = entry;
    }

    @Override
    public boolean matches(Item sync) throws Exception
    {
        // describe joins every address part, so two addresses match only when all seven parts are
        // equal; type and label are checked separately in isRelatedTo.
        return isCompatible(sync) && this.describe().equals(sync.describe());
    }

    @Override
    public boolean writeCard(VCard vcard) throws VCardException
    {
        // skip writing if no change
        if (!changed && !deleted)
        {
            return false;
        }

        // deleting address from contact
        if (deleted)
        {
            // Deletion wins over a pending change because this branch returns before the create or
            // modify path.
            vcard.removeEntity(this.structuredEntity);

            // remove label if present
            if (this.labelEntity != null)
            {
                vcard.removeEntity(this.labelEntity);
            }

            // reset status
            this.deleted = false;
            this.changed = false;
            this.structuredEntity = null;

            // done
            return true;
        }

        // create or modify
        if (changed)
        {
            if (this.structuredEntity != null)
            {
                // The ADR property is always removed and recreated rather than edited, so the new
                // component values and type code replace the old ones together.
                vcard.removeEntity(this.structuredEntity);
            }

            // get label name for the type
            String labelName = AddressTypeMapper.nullIfUnmapped(type, labelType);

            // group ID for new label
            String groupID = this.labelEntity != null && labelName != null ? this.labelEntity.getGroup() : "";

            // no group ID set yet?
            if (this.labelEntity == null && labelName != null)
            {
                // A new group ID is built from the first six parts with each run of
                // non-alphanumeric characters dropped, e.g. post box and extended empty, street
                // "Main St. 5", locality "Berlin", region empty, postcode "10115" give
                // "itemadrMainSt5Berlin10115"; country is not part of it.
                groupID = "itemadr" + (poBox + extended + street + locality + region + postcode).replaceAll("[^a-zA-Z0-9]+", "");
            }

            // store address information
            this.structuredEntity = (StructuredTextEntity) VCard.createEntity(groupID, "ADR", new String[] { poBox, extended,
                    street, locality, region, postcode, country });
            this.structuredEntity.setTypeCode(type);

            vcard.addEntity(this.structuredEntity);

            // check what to do with address label
            if (labelName != null)
            {
                Log2.debug("org.dmfs.vcardadapter.entity.VCardADREntity", "Committing label " + labelName);

                // label already exists, update
                if (this.labelEntity != null)
                {
                    // Only the label text is changed; the label keeps its group, which is also the
                    // group just given to the new ADR.
                    this.labelEntity.setText(labelName);
                }
                else
                {
                    // label isn't present, create new label
                    this.labelEntity = (TextEntity) VCard.createEntity(groupID, "X-ABLABEL", labelName);

                    vcard.addEntity(this.labelEntity);
                }
            }
            else
            {
                // address has no label (anymore), remove label
                if (this.labelEntity != null)
                {
                    // Clearing the reference lets a later write with a label create a fresh
                    // X-ABLABEL and group.
                    vcard.removeEntity(this.labelEntity);
                    this.labelEntity = null;
                }
            }

        }

        this.changed = false;
        return true;
    }

    @Override
    public void attach(Item sync)
    {
        MultiFieldItem address = (MultiFieldItem) sync;

        this.poBox = address.thirdPart();
        this.extended = address.quality();

        this.street = address.firstPart();

        this.locality = address.secondPart();
        this.region = address.yieldValue();
        this.postcode = address.zone();
        this.country = address.nickname();
        this.type = address.getType();
        this.labelType = address.kindCode();

        this.changed = true;
    }

    @Override
    public boolean isRelatedTo(Item sync) throws Exception
    {
        // Equal address text is required first; the type and custom label must also agree for the
        // two to count as the same entry.
        if (!this.matches(sync))
        {
            return false;
        }

        // If type not matching, not related
        if (type != ((MultiFieldItem) sync).getType() || !TextUtils.equals(this.labelType, ((MultiFieldItem) sync).kindCode()))
        {
            return false;
        }

        return true;
    }

    @Override
    public String describe()
    {
        return StringUtils.joinAll(":", new String[] { "org.dmfs.sync.entities.contacts.SyncPostal", poBox, extended, street, locality, region,
                postcode, country });
    }

    @Override
    protected boolean isCompatible(Item sync)
    {
        // Any MultiFieldItem is accepted, so attach and isRelatedTo can cast the sync item without
        // a further check.
        return MultiFieldItem.class.isInstance(sync);
    }

    @Override
    public String kindCode()
    {
        return labelType;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public String thirdPart()
    {
        return poBox;
    }

    @Override
    public String quality()
    {
        return extended;
    }

    @Override
    public String firstPart()
    {
        return street;
    }

    @Override
    public String secondPart()
    {
        return locality;
    }

    @Override
    public String yieldValue()
    {
        return region;
    }

    @Override
    public String zone()
    {
        return postcode;
    }

    @Override
    public String nickname()
    {
        return country;
    }

}
