package app.sync.vcard;

import java.io.IOException;

import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import app.visit.entity.property.LocatedItem;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.VCard;
import app.sync.vcard.entity.VCardEntity;

/**
 * VCardEntry used by VCard collections to synchronize the nickname of a contact
 * 
 */
public class NicknameEntity extends VCardEntity implements LocatedItem {

    private String nickname;
    private TextEntity entity = null;

    /**
     * Create a new {@link NicknameEntity}.
     * 
     * @param entry
     *            the {@link VCardProperty}.
     * @throws IOException
     *             if the {@link VCardProperty} doesn't contain a nickname field.
     */
    public NicknameEntity(VCardProperty entry) throws IOException {
        // Any property other than NICKNAME throws IOException. The parsed property is kept so a
        // later write can replace it.
        if (!"NICKNAME".equals(entry.getName())) {
            throw new IOException("can not load contact");
        }
        TextEntity text = (TextEntity) entry;
        nickname = text.getText();
        entity = text;

    }

    /**
     * This creates a new {@link NicknameEntity} instance. It should be used in order to create a new entity.
     * 
     * @param item
     *            the given {@link Item}.
     * @throws Exception
     */
    public NicknameEntity(Item item) throws Exception {
        super(item);
    }

    @Override
    protected boolean isCompatible(Item item) {
        return (LocatedItem.class.isInstance(item));
    }

    @Override
    public boolean matches(Item item) throws Exception {
        if (!isCompatible(item))
            return false;

        return describe().equals(item.describe());
    }

    @Override
    public boolean isRelatedTo(Item item) throws Exception {
        return matches(item);
    }

    @Override
    public void attach(Item item) {
        this.nickname = ((LocatedItem) item).location();
        this.changed = true;
    }

    @Override
    public String describe() {
        // The key includes the nickname text, so an edited nickname no longer matches and counts
        // as a different item.
        return "org.dmfs.sync.entities.contacts.SyncNickname:" + nickname;
    }

    @Override
    public boolean writeCard(VCard card) throws VCardException {
        if (!changed && !deleted)
            return false;

        if (deleted) {
            card.removeEntity(entity);
            deleted = false;
            changed = false;
            entity = null;
        } else if (changed) {
            // The old property is dropped first so the card never holds both the old and the new
            // nickname.
            if (entity != null) {
                card.removeEntity(entity);
            }
            // A null nickname only removes the old property.
            if (nickname != null) {
                entity = (TextEntity) VCard.createEntity("", "NICKNAME", nickname);
                card.addEntity(entity);
            }
        }

        changed = false;
        return true;
    }

    @Override
    public String location() {
        return nickname;
    }
}
