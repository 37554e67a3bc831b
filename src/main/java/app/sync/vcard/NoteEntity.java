package app.sync.vcard;

import android.text.TextUtils;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.IdentifiedItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the note of a contact.
 * 
 * 
 */
public class NoteEntity extends VCardEntity implements IdentifiedItem {
    private String note;
    private TextEntity entity;

    /**
     * Create a new {@link NoteEntity}.
     * 
     * @param entry
     *            the {@link VCardProperty}.
     * @throws IOException
     *             if the {@link VCardProperty} doesn't contain an note.
     */
    public NoteEntity(VCardProperty entry) throws IOException {
        entity = null;
        // Only NOTE is accepted. The parsed property is kept so a later write can replace it.
        if ("NOTE".equals(entry.getName())) {
            TextEntity text = (TextEntity) entry;
            note = text.getText();
        } else {
            throw new IOException("can not load contact");
        }
        entity = (TextEntity) entry;
    }

    /**
     * This creates a new {@link NoteEntity} instance. It should be used in order to create a new entity.
     * 
     * @param item
     *            the given {@link Item}.
     * @throws Exception
     */
    public NoteEntity(Item item) throws Exception {
        super(item);
    }

    @Override
    protected boolean isCompatible(Item item) {
        return (IdentifiedItem.class.isInstance(item));
    }

    @Override
    public boolean matches(Item item) throws Exception {
        if (!isCompatible(item)) {
            return false;
        }
        return describe().equals(item.describe());
    }

    @Override
    public boolean isRelatedTo(Item item) throws Exception {
        // The key is constant, so the text is compared here to tell an unchanged note from an
        // edited one.
        return matches(item) && TextUtils.equals(note, ((IdentifiedItem)item).identifier());
    }

    @Override
    public void attach(Item item) {
        note = ((IdentifiedItem) item).identifier();
        changed = true;
    }

    @Override
    public String describe() {
        // The key is constant, so any note item matches and a contact holds at most one NOTE.
        return "org.dmfs.sync.entities.contacts.SyncNote";
    }

    @Override
    public boolean writeCard(VCard card) throws VCardException {
        if (!changed && !deleted) {
            return false;
        }

        if (deleted) {
            card.removeEntity(entity);
            deleted = false;
            changed = false;
            entity = null;
        } else if (changed) {
            // The old property is removed before the new one is added so that only one NOTE
            // remains.
            if (entity != null) {
                card.removeEntity(entity);
            }
            // A null note only removes the old property.
            if (note != null) {
                entity = (TextEntity) VCard.createEntity("", "NOTE", note);
                card.addEntity(entity);
            }
        }

        changed = false;
        return true;
    }

    @Override
    public String identifier() {
        return note;
    }

}
