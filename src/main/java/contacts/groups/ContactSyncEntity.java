/*
 * Holds one raw contact during a sync and turns it into database writes. An instance is built
 * either from a raw-contact cursor row, where onRawContact sets the row id, decoded source id,
 * etag and a state code, or from a container Item, where attach replaces its children and the
 * state starts at 6. Child data are held as BaseEntity handlers, created by reflection from two
 * static registries, one keyed by item class and one by data mime type. A stored contact's
 * handlers are loaded lazily once through the EditorFactory's forEachData, which calls onData for
 * each data row. run then opens a RawContactEditor and, by state, inserts, updates or deletes the
 * contact and lets each handler write itself.
 */
package contacts.groups;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import app.visit.entity.property.CodedItem;
import app.visit.entity.property.ContainerItem;
import app.visit.entity.property.DatedItem;
import app.visit.entity.property.DescribedItem;
import app.visit.entity.property.FormattedItem;
import app.visit.entity.property.IdentifiedItem;
import app.visit.entity.property.KeyedItem;
import app.visit.entity.property.LinkItem;
import app.visit.entity.property.LocatedItem;
import app.visit.entity.property.ModifiedItem;
import app.visit.entity.property.MultiFieldItem;
import app.visit.entity.property.NamedTypedItem;
import app.visit.entity.property.PathItem;
import app.visit.entity.property.PrefixedItem;
import app.visit.entity.property.SizedItem;
import app.visit.entity.property.SortedItem;
import app.visit.entity.property.TitledItem;
import app.visit.entity.property.TypedItem;
import app.visit.entity.property.TypedNamedItem;
import app.visit.entity.property.UrlDataItem;
import app.visit.entity.property.ValueItem;
import contacts.sync.entity.BaseEntity;
import contacts.sync.entity.ContactEventEntity;
import contacts.sync.entity.DatedEventEntity;
import contacts.sync.entity.DisplayNameEntity;
import contacts.sync.entity.EmailEntity;
import contacts.sync.entity.GroupEntity;
import contacts.sync.entity.ImEntity;
import contacts.sync.entity.NicknameEntity;
import contacts.sync.entity.NoteEntity;
import contacts.sync.entity.OrganizationEntity;
import contacts.sync.entity.PhoneEntity;
import contacts.sync.entity.PhoneticFirstNameEntity;
import contacts.sync.entity.PhoneticLastNameEntity;
import contacts.sync.entity.PhoneticMiddleNameEntity;
import contacts.sync.entity.ContactPhotoEntity;
import contacts.sync.entity.PostalAddressEntity;
import contacts.sync.entity.RelatedNameEntity;
import contacts.sync.entity.SyncOrganization;
import contacts.sync.entity.SyncStructuredName;
import contacts.sync.entity.SyncTitle;
import contacts.sync.entity.SyncUrl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dmfs.carddav.SyncPackageState;

/**
 * State codes set here: 1 for a stored row that is neither deleted nor dirty and has a source id,
 * 2 for a row with no usable source id, 3 for a dirty row, 4 for a deleted row, and 6 for a
 * contact built from an item; run sends 1, 2 and any other code through its default branch.
 */
public class ContactSyncEntity implements EntityContainer, ContainerItem, CursorVisitor {
    /**
     * One handler class per item class; a later registration for the same item class replaces the
     * earlier one.
     */
    private static final Map<Class<? extends Item>, Class<? extends BaseEntity>> handlersByEntity = new HashMap();
    /**
     * Every handler class registered for a mime type; one data row of that type yields one handler
     * per class.
     */
    private static final Map<String, Set<Class<? extends BaseEntity>>> handlersByMimeType = new HashMap();
    /**
     * Becomes true only once registerHandlers has run with SyncPackageState.initialized set; until
     * then each constructor tries again.
     */
    private static boolean initialized = false;
    /**
     * -1 means the contact has no stored row yet; openEntity and loadEntity both test for it.
     */
    private long contactId = -1L;
    private String sourceId;
    private String etag;
    private boolean changed = false;
    private boolean deleted = false;
    private final EditorFactory repository;
    /**
     * Set from the result of forEachData, so a false result lets the next getEntities try again.
     */
    private boolean entityLoaded = false;
    private int state;
    private String extraSync = null;
    /**
     * Created on first use by getHandlers and shared by onData, nextEntity and run.
     */
    private Set<BaseEntity> handlers;

    /**
     * The item must be a ContainerItem, otherwise IOException. State 6 makes run insert a new raw
     * contact; the repository is assigned before attach runs.
     */
    ContactSyncEntity(Item item, EditorFactory repo) throws Exception {
        if (!this.isCompatible(item)) {
            throw new IOException("incompatible syncClass");
        } else {
            if (!initialized) {
                registerHandlers();
            }

            this.state = 6;
            this.repository = repo;
            this.attach(item);
        }
    }

    /**
     * onRawContact reads only the cursor, so it can run before the repository is stored.
     */
    public ContactSyncEntity(Cursor cursor, EditorFactory repository) {
        if (!initialized) {
            registerHandlers();
        }

        this.onRawContact(cursor);
        this.repository = repository;
    }

    private RawContactEditor openEntity() {
        // Prefers the stored row id, then a non-empty source id, and only otherwise a fresh
        // editor.
        return this.contactId != -1L? this.repository.createEditorForId(this.contactId) : (!TextUtils.isEmpty(this.sourceId)? this.repository.createEditorForSource(this.sourceId) : this.repository.createEditor());
    }

    /**
     * The per-type sets are created on first use; adding the same class twice for a type leaves
     * one entry.
     */
    public static void register(Class<? extends BaseEntity> handler, Class<? extends Item> ref, String mimeType) {
        handlersByEntity.put(ref, handler);
        Set<Class<? extends BaseEntity>> handlerSet = (Set) handlersByMimeType.get(mimeType);
        if (handlerSet == null) {
            handlerSet = new HashSet();
            handlersByMimeType.put(mimeType, handlerSet);
        }

        ((Set) handlerSet).add(handler);
    }

    private Set<BaseEntity> getHandlers() {
        if (this.handlers == null) {
            this.handlers = new HashSet(8);
        }

        return this.handlers;
    }

    private void loadEntity() {
        // Loads at most once and only for a stored contact; each data row of the contact comes
        // back through onData.
        if (!this.entityLoaded && this.contactId != -1L) {
            this.entityLoaded = this.repository.forEachData(this.contactId, this);
        }

    }

    @Override
    public String key() {
        return this.etag;
    }

    @Override
    public String findValue(String name) {

        return this.etag;
    }

    @Override
    public void writeEntry(String sourceId, String etag) {
        // Does nothing when the etag is unchanged, so the source id is only replaced together with
        // a new etag; a real change marks the contact changed.
        if (!TextUtils.equals(this.etag, etag)) {
            this.etag = etag;
            this.sourceId = sourceId;
            this.changed = true;
        }

    }

    @Override
    public void addEntities(List<Item> items) {
        // NO-OP
    }

    @Override
    public boolean hasFlag(int entityFlags) {
        // True only when the flags have no bit other than 2 set: 0 and 2 pass, 3 fails.
        return (2 & entityFlags) == entityFlags;
    }

    @Override
    public boolean matches(Item item) throws Exception {
        // Matches on being a container item with the same describe text, which here is the source
        // id.
        return this.isCompatible(item) && TextUtils.equals(this.describe(), item.describe());
    }

    /**
     * The cancel flag must be a SyncFlagEntity in every branch that reads getFlag. Returns whether
     * the call counts as having written; state 4 returns true even when nothing was deleted.
     */
    @Override
    public boolean run(CancelFlag cancelFlag) throws IOException {
        RawContactEditor contact = this.openEntity();
        switch (this.state) {
            case 3:
                // A dirty row is rewritten in full: the raw contact first, then each handler,
                // after which the state becomes 1.
                contact.update(this.sourceId, this.etag, null, ((SyncFlagEntity)cancelFlag).getFlag());
                for (BaseEntity entity : this.getHandlers()) {
                    entity.writeTo(contact, cancelFlag);
                }

                this.changed = false;
                this.state = 1;
                return true;
            case 4:
                // Deletes only after markDeleted has set the deleted field.
                if (this.deleted) {
                    contact.delete();
                    this.changed = false;
                    this.deleted = false;
                }

                return true;
            case 5:
            default:
                // States 1, 2, 5 and any other code land here; when not deleted, the contact
                // counts as dirty if it changed itself or any handler reports dirty, and only then
                // is it written. The state is left as it was.
                if (this.deleted) {
                    contact.delete();
                    contact.delete();
                    this.deleted = false;
                    this.changed = false;
                    return true;
                } else {
                    boolean dirty = this.changed;

                    for (BaseEntity entity : this.getHandlers()) {
                        dirty |= entity.isDirty();
                    }

                    if (dirty) {
                        // The log shows only the text after the last '/' of the source id, so
                        // "a/b/c" becomes "c".
                        String source = this.sourceId;
                        Log2.debug("org.dmfs.contacts.Contact", new StringBuilder(20 + String.valueOf(source == null?null:source.substring(source.lastIndexOf('/') + 1)).length() + String.valueOf(this.etag).length()).append("update Contact ").append(source == null?null:source.substring(source.lastIndexOf('/') + 1)).append(" etag: ").append(this.etag).toString());
                        contact.update(this.sourceId, this.etag, null, ((SyncFlagEntity)cancelFlag).getFlag());
                        for (BaseEntity entity : this.getHandlers()) {
                            entity.writeTo(contact, cancelFlag);
                        }
                    }

                    this.changed = false;
                    return dirty;
                }
            case 6:
                // With no handlers nothing is inserted; the state still moves to 1 and run returns
                // false.
                if (this.getHandlers().size() == 0) {
                    this.changed = false;
                    this.state = 1;
                    return false;
                } else {
                    // Unlike updates, the insert also passes extraSync, taken from the item's
                    // folderName in attach.
                    contact.insertRawContact(this.sourceId, this.etag, this.extraSync, ((SyncFlagEntity)cancelFlag).getFlag());
                    for (BaseEntity entity : this.getHandlers()) {
                        entity.writeTo(contact, cancelFlag);
                    }

                    this.changed = false;
                    this.state = 1;
                    return true;
                }
        }
    }

    @Override
    public int size2() {
        return this.state;
    }

    @Override
    public void onRawContact(Cursor rawContactCursor) {
        // The cursor must carry the _id, sourceid, sync1, sync2, dirty and deleted columns, since
        // each index is looked up with getColumnIndex and used directly.
        this.contactId = rawContactCursor.getLong(rawContactCursor.getColumnIndex("_id"));
        String encodedSourceId = rawContactCursor.getString(rawContactCursor.getColumnIndex("sourceid"));
        if (!TextUtils.isEmpty(encodedSourceId)) {
            try {
                this.sourceId = new String(Base64.decode(encodedSourceId, 10));
                // A decoded source id that doesn't start with "http", or one whose decoding
                // throws, is dropped, so the contact is handled as new with state 2.
                if (!this.sourceId.startsWith("http")) {
                    Log2.warn("org.dmfs.contacts.Contact",
                            new StringBuilder(46 + String.valueOf(this.sourceId).length() + String.valueOf(this.contactId).length())
                                    .append("illegal source '")
                                    .append(this.sourceId)
                                    .append("' in contact ")
                                    .append(this.contactId)
                                    .append(" - assuming new contact").toString()
                    );
                    this.sourceId = null;
                }
            } catch (Exception e) {
                Log2.warn("org.dmfs.contacts.Contact", new StringBuilder(46 + String.valueOf(encodedSourceId).length() + String.valueOf(this.contactId).length()).append("illegal base-64 '").append(encodedSourceId).append("' in contact: ").append(this.contactId).append(" - assuming new contact").toString());
                this.sourceId = null;
            }
        }

        this.etag = rawContactCursor.getString(rawContactCursor.getColumnIndex("sync1"));
        boolean dirty = rawContactCursor.getInt(rawContactCursor.getColumnIndex("dirty")) != 0;
        boolean deleted = rawContactCursor.getInt(rawContactCursor.getColumnIndex("deleted")) != 0;
        // Deleted wins over everything: deleted=1 gives 4 even for a dirty row; otherwise no
        // source id gives 2, dirty=1 gives 3, and the rest give 1.
        this.state = deleted ? 4 : (TextUtils.isEmpty(this.sourceId) ? 2 : (dirty ? 3 : 1));

        this.extraSync = rawContactCursor.getString(rawContactCursor.getColumnIndex("sync2"));
        // Only rows that need work, or that have no source id, are logged.
        if (deleted || dirty || this.sourceId == null) {
            String sourceIdShort = sourceId != null ? sourceId.substring(sourceId.lastIndexOf('/') + 1) : null;

            Log2.debug("org.dmfs.contacts.Contact",
                    "raw contact: " + sourceIdShort + " " + etag + " " + state + " " + dirty + " " + deleted);
        }

    }


    @Override
    public void attach(Item item) throws Exception {
        if (!isCompatible(item)) {
            throw new IOException("incompatible syncclass");
        }
        // mark all current entities as deleted
        for (Item child : getEntities()) {
            ((BaseEntity) child).markDeleted();
        }

        final ContainerItem source = (ContainerItem) item;

        // Children with the same describe text create only one handler, the first one met.
        final Set<String> duplicates = new HashSet<String>();

        // add an entity for each distinct child of the source
        for (Item child : source.childArray()) {
            final String descr = child.describe();
            if (!duplicates.contains(descr)) {
                nextEntity(child);
                duplicates.add(descr);
            }
        }

        changed = true;
        // The contact takes its identity, etag and extra sync value from the item, so a later run
        // writes them out.
        sourceId = item.describe();
        etag = source.key();
        extraSync = source.folderName();
    }

    @Override
    public boolean hasEntity(int entityFlags) {
        // True only when the flags use no bits outside 1 and 8: 0, 1, 8 and 9 pass, 2 fails.
        return (9 & entityFlags) == entityFlags;
    }

    @Override
    public boolean isValid() {
        return false;
    }



    @Override
    public boolean isRelatedTo(Item source) throws Exception {
        // Related only for a stored, unchanged row (state 1) with the same source id and the same
        // etag as the item.
        return state == 1 && matches(source) && TextUtils.equals(etag, ((ContainerItem) source).key());
    }

    @Override
    public String describe() {
        return sourceId;
    }

    @Override
    public void onData(Cursor row) {
        // getColumnIndexOrThrow makes a row without a mimetype column throw, while a mime type
        // with no registered handlers is ignored.
        String mimeType = row.getString(row.getColumnIndexOrThrow("mimetype"));
        Set<Class<? extends BaseEntity>> handlers = handlersByMimeType.get(mimeType);
        if (handlers != null) {
            for (Class<? extends BaseEntity> clazz : handlers) {
                try {
                    // Each handler class needs a public constructor taking a Cursor; if that
                    // constructor itself throws, the class is skipped silently, and other
                    // reflection failures are printed or logged before the loop moves on.
                    BaseEntity handler = clazz.getConstructor(Cursor.class).newInstance(row);
                    getHandlers().add(handler);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    continue;
                } catch (Exception e) {
                    Log2.debug("org.dmfs.contacts.Contact", e.getMessage());
                }
            }
        }
    }

    @Override
    public void removeEntity(Item entity) {
        // Only a handler this contact already holds is marked deleted and flags the contact as
        // changed.
        if (getHandlers().contains(entity)) {
            ((BaseEntity) entity).markDeleted();
            changed = true;
        }
    }

    @Override
    public Item nextEntity(Item source) {
        // Walks the item-class keys in HashMap order and uses the first class the item is an
        // instance of, so an item matching several registered classes gets whichever comes first.
        // Returns null when none match; a reflection failure moves on to the next key.
        for (Class<? extends Item> entityClass : handlersByEntity.keySet()) {
            try {
                if (entityClass.isInstance(source)) {
                    BaseEntity handler = (BaseEntity) handlersByEntity
                            .get(entityClass).getConstructor(Item.class)
                            .newInstance(source);
                    getHandlers().add(handler);
                    changed = true;
                    return handler;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String folderName() {
        return extraSync;
    }



    public void markDeleted() {
        // Only the first call marks the contact changed; later calls leave the flag as it is.
        changed |= !deleted;
        deleted = true;
    }

    protected boolean isCompatible(Item source) {
        return ContainerItem.class.isInstance(source);
    }

    @Override
    public Item[] getEntities() {
        // Loads the stored data if needed and returns a new array, so changing the array leaves
        // the handler set alone.
        loadEntity();
        return getHandlers().toArray(new Item[getHandlers().size()]);
    }

    @Override
    public Item previousEntity(Item entity) throws Exception {
        // Returns the first held entity that matches the given one, or null.
        for (Item test : getEntities()) {
            if (test.matches(entity)) {
                return test;
            }
        }
        return null;
    }




    @Override
    public String getDescription() {
        // A fixed prefix followed by the row id, which is -1 for a contact not yet stored.
        return "org.dmfs.contacts.Contact:" + contactId;
    }

    @Override
    public boolean isFolder() {
        return false;
    }


    @Override
    public Item[] childArray() {
        return getEntities();
    }



    @Override
    public String parentKey() {
        return null;
    }

    /**
     * Registers at class load; if SyncPackageState is not initialized yet this does nothing and
     * the constructors call it again later.
     */
    static
    {
        registerHandlers();
    }

    private static void registerHandlers() {
        // Nothing is registered, and initialized stays false, until SyncPackageState.initialized
        // is true.
        if (SyncPackageState.initialized) {
            register(PostalAddressEntity.class, MultiFieldItem.class, "vnd.android.cursor.item/postal-address_v2");
            // Some handlers are registered only when the matching SyncPackageState flag is set, so
            // which data kinds a contact carries depends on those flags at the time registration
            // succeeds.
            if (SyncPackageState.oneWayByDefault) {
                register(ContactEventEntity.class, ModifiedItem.class, "vnd.android.cursor.item/contact_event");
            }

            register(DisplayNameEntity.class, ValueItem.class, "vnd.android.cursor.item/name");
            register(EmailEntity.class, TypedItem.class, "vnd.android.cursor.item/email_v2");
            register(PhoneEntity.class, NamedTypedItem.class, "vnd.android.cursor.item/phone_v2");
            if (SyncPackageState.enabledByDefault) {
                register(ContactPhotoEntity.class, UrlDataItem.class, "vnd.android.cursor.item/photo");
            }

            // The name, organization and contact_event mime types each get several handler
            // classes, so one such data row produces several handlers.
            register(SyncStructuredName.class, PrefixedItem.class, "vnd.android.cursor.item/name");
            if (SyncPackageState.syncEnabled) {
                register(DatedEventEntity.class, DatedItem.class, "vnd.android.cursor.item/contact_event");
                register(SyncOrganization.class, SortedItem.class, "vnd.android.cursor.item/organization");
                register(NoteEntity.class, IdentifiedItem.class, "vnd.android.cursor.item/note");
                register(OrganizationEntity.class, DescribedItem.class, "vnd.android.cursor.item/organization");
                register(SyncTitle.class, TitledItem.class, "vnd.android.cursor.item/organization");
                register(SyncUrl.class, LinkItem.class, "vnd.android.cursor.item/website");
                register(NicknameEntity.class, LocatedItem.class, "vnd.android.cursor.item/nickname");
                register(GroupEntity.class, CodedItem.class, "vnd.android.cursor.item/group_membership");
                register(ImEntity.class, SizedItem.class, "vnd.android.cursor.item/im");
                register(ImEntity.class, SizedItem.class, "vnd.android.cursor.item/sip_address");
                register(PhoneticFirstNameEntity.class, FormattedItem.class, "vnd.android.cursor.item/name");
                register(PhoneticLastNameEntity.class, KeyedItem.class, "vnd.android.cursor.item/name");
                register(PhoneticMiddleNameEntity.class, PathItem.class, "vnd.android.cursor.item/name");
                register(RelatedNameEntity.class, TypedNamedItem.class, "vnd.android.cursor.item/relation");
            }

            initialized = true;
        }
    }
}
