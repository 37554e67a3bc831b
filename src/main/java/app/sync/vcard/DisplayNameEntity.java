package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.ValueItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * A formatted name: the FN property.
 */
public class DisplayNameEntity extends VCardEntity implements ValueItem
{
    private TextEntity entity = null;

    private String     displayName;

    /**
     * Constructor for reading contact information from a vCard
     *
     * @param entry
     *            Entry for contact information
     * @throws IOException
     *             if the entry is not a formatted name
     */
    public DisplayNameEntity(VCardProperty entry) throws IOException
    {
        if ("FN".equals(entry.getName()))
        {
            TextEntity nameEntry = (TextEntity) entry;
            this.displayName = nameEntry.getText();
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
    public DisplayNameEntity(Item sync) throws Exception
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

        // deleting name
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

            // With a null name the old FN is removed and none is written.
            if (this.displayName != null)
            {
                this.entity = (TextEntity) VCard.createEntity("", "FN", this.displayName);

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
        this.displayName = ((ValueItem) sync).readValue();
        this.changed = true;

    }

    @Override
    public boolean isRelatedTo(Item sync) throws Exception
    {
        // describe() is fixed, so every FN matches; only equal text makes two names related.
        return this.matches(sync) && TextUtils.equals(this.displayName, ((ValueItem) sync).readValue());
    }

    @Override
    public String describe()
    {
        return "org.dmfs.sync.entities.contacts.SyncDisplayName";
    }

    @Override
    protected boolean isCompatible(Item sync)
    {
        return ValueItem.class.isInstance(sync);
    }

    @Override
    public String readValue()
    {
        return this.displayName;
    }
}
