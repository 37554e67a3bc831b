/*
 * Mirrors one contact group between a stored Groups row and a folder-like sync item, holding its
 * members and display name and writing changes back through a ContactGroupEditor. A group comes
 * either from a database cursor via loadGroup, which derives a status code from the row's deleted,
 * dirty and source columns, or from a ContainerItem via attach, which copies the remote folder and
 * its children. Stored members are loaded lazily the first time getEntities runs, so anything that
 * lists or edits members pulls them in first. run then gets an editor by row id, source URL or
 * neither, and uses status and any pending deletion to create, delete or update the row and its
 * members.
 */
package contacts.groups;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import contacts.sync.entity.SyncDisplayName;
import contacts.sync.entity.SyncMember;
import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import app.visit.entity.property.ContainerItem;
import app.visit.entity.property.TextItem;
import app.visit.entity.property.ValueItem;
import org.dmfs.carddav.SyncPackageState;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactGroup implements EntityContainer, ContainerItem, GroupCursorHandler {
    private String sourceUrl;
    private String etag;
    /**
     * -1 means there is no stored row; it stops lazy member loading and makes resolveEditor fall
     * back to the source URL.
     */
    private long rowId = -1;
    private boolean dirty = false;
    private boolean deleteRequested = false;
    private boolean loaded = false;
    private String extra = null;
    private String groupType;
    /**
     * Status codes used here: 1 in sync, 2 stored row without a usable source URL, 3 stored row
     * marked dirty, 4 stored row marked deleted, 6 built from a sync item and not yet stored;
     * size2 exposes the value.
     */
    private int status;
    private Set<SyncMember> groupMembers;
    private SyncDisplayName ownEntity;
    private final ContactLookup groupStore;

    /**
     * Fields are read from the cursor before groupStore is set; loadGroup throws
     * IllegalArgumentException for any group type other than "apple".
     */
    public ContactGroup(Cursor cursor, ContactLookup groupStore) {
        loadGroup(cursor);
        this.groupStore = groupStore;
    }


    ContactGroup(Item syncClass, ContactLookup store) throws Exception {
        if (!isCompatible(syncClass)) {
            throw new IOException("incompatible syncClass");
        }
        // Status 6 is set before attach so that run inserts a new row instead of updating one.
        status = 6;
        this.groupStore = store;
        attach(syncClass);
        Log2.debug("org.dmfs.contacts.Group", "create Group from SyncClass status: " + status);
    }


    /**
     * Creates the member set on first use so callers never see null.
     */
    private Set<SyncMember> members() {
        if (groupMembers == null) {
            // use an initial capacity of 8
            groupMembers = new HashSet<>(8);
        }
        return groupMembers;
    }

    /**
     * Picks the lookup in priority order: the stored row id first, then the decoded source URL,
     * and queryAll only when neither is known.
     */
    private ContactGroupEditor resolveEditor() {
        if (rowId != -1) {
            return groupStore.queryById(rowId);
        } else if (!TextUtils.isEmpty(sourceUrl)) {
            return groupStore.queryByName(sourceUrl);
        } else {
            return groupStore.queryAll();
        }
    }

    /**
     * Skipped once members are loaded or when there is no stored row; loaded takes applyChange's
     * boolean result, so a false return lets the next getEntities call try again.
     */
    private void loadMembers() {
        if (loaded || rowId == -1)
            return;
        loaded = groupStore.applyChange(rowId, this);
    }

    @Override
    public String key() {
        return etag;
    }

    @Override
    public String findValue(String propertyName) {
        return etag;
    }

    @Override
    public void loadGroup(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String sourceId = cursor.getString(cursor.getColumnIndex("sourceid"));
        // The sourceid column holds the source URL in URL-safe Base64 without line wraps, the
        // encoding ContactGroupEditor.create writes; a value that cannot be decoded or does not
        // start with "http" leaves sourceUrl null and so gives status 2.
        if (!TextUtils.isEmpty(sourceId)) {
            try {
                // base-64 encoded source URL of the group
                sourceUrl = new String(Base64.decode(sourceId, Base64.URL_SAFE | Base64.NO_WRAP));
                // do some basic checks
                if (!sourceUrl.startsWith("http")) {
                    Log2.error("org.dmfs.contacts.Group", "illegal source '" + sourceUrl + "' in group " + rowId + " - assuming new group");
                    sourceUrl = null;
                }
            } catch (Exception e) {
                // assume a new group if the source id can't be decoded
                Log2.error("org.dmfs.contacts.Group", "illegal base-64 '" + sourceId + "' in group: " + rowId + " - assuming new group");
                sourceUrl = null;
            }
        }
        etag = cursor.getString(cursor.getColumnIndex("sync1"));
        boolean isDirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0;
        boolean isDeleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
        // Deletion outranks everything, then a missing source URL, then the dirty flag; for
        // example deleted=0 and dirty=1 with a valid URL give 3, while deleted=1 gives 4 whatever
        // the other columns hold.
        status = isDeleted ? 4 : (TextUtils.isEmpty(sourceUrl) ? 2 : (isDirty ? 3
                : 1));
        extra = cursor.getString(cursor.getColumnIndex("sync2"));
        ownEntity = new SyncDisplayName(cursor);
        groupType = cursor.getString(cursor.getColumnIndex("sync3"));
        // An empty sync3 falls back to the package-wide default type, which must still be "apple"
        // or the next check throws.
        if (TextUtils.isEmpty(groupType))
            groupType = SyncPackageState.groupType;
        if (!"apple".equals(groupType)) {
            throw new IllegalArgumentException(ownEntity + " has an unsupported grouptype: " + groupType);
        }
        Log2.debug("org.dmfs.contacts.Group",
                "group: " + (sourceUrl == null ? null : sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1)) + " " + etag + " " + status + " " + isDirty + " " + isDeleted);
    }

    @Override
    public void writeEntry(String sourceUrl, String etag) {
        // Only a different etag changes anything; the same etag with a new URL leaves both fields
        // and dirty untouched.
        if (!TextUtils.equals(this.etag, etag)) {
            this.etag = etag;
            this.sourceUrl = sourceUrl;
            dirty = true;
        }
    }

    @Override
    public void addEntities(List<Item> entities) {

    }

    @Override
    public boolean hasFlag(int flags) {
        // True only when flags has no bit other than 2, so 0 and 2 pass while 3 or 6 do not.
        return (flags & 2) == flags;
    }

    @Override
    public boolean matches(Item other) throws Exception {
        // Two groups match when the other item is a ContainerItem with an equal description, which
        // for this class is the source URL.
        return isCompatible(other) && TextUtils.equals(describe(), other.describe());
    }

    /**
     * @see EntityContainer#run(CancelFlag)
     */
    @Override
    public boolean run(CancelFlag cancel) throws IOException {
        ContactGroupEditor editor = resolveEditor();
        // Java matches case 3 by value even though default is written before it, so default
        // handles status 1, status 2 and any other code.
        switch (status) {
            case 4:
                // deleted
                if (deleteRequested) {
                    editor.delete();
                    dirty = false;
                    deleteRequested = false;
                }
                // Also reached when no deletion was requested; nothing is written, yet true is
                // still returned.
                return true;
            // editor.create throws IOException if the editor already holds a row id or a pending
            // insert, so a new group needs an editor with neither.
            case 6:
                // created from a sync item
                editor.create(sourceUrl, etag, extra, groupType);
                for (SyncMember member : members()) {
                    member.write(editor);
                }
                if (ownEntity != null) {
                    ownEntity.write(editor);
                }
                dirty = false;
                // After the insert the group counts as in sync, so a later run takes the default
                // path.
                status = 1;
                return true;
            default:
                if (deleteRequested) {
                    editor.delete();
                    deleteRequested = false;
                    dirty = false;
                    return true;
                }

                // Writes only when the group or at least one member changed, and the return value
                // reports whether anything was written.
                boolean needsWriting = dirty;
                for (SyncMember member : members()) {
                    needsWriting |= member.isChanged();
                }
                if (needsWriting) {
                    Log2.debug("org.dmfs.contacts.Group", "update Group " + sourceUrl + " etag: " + etag);
                    // extra is passed as null, so the stored sync2 value is left as it is.
                    editor.updateGroup(sourceUrl, etag, null, groupType);
                    for (SyncMember member : members()) {
                        member.write(editor);
                    }
                    if (ownEntity != null) {
                        ownEntity.write(editor);
                    }
                }
                dirty = false;
                return needsWriting;
            // A row marked dirty locally is always rewritten in full and then treated as in sync.
            case 3:
                // modified
                editor.updateGroup(sourceUrl, etag, null, groupType);
                for (SyncMember member : members()) {
                    member.write(editor);
                }
                if (ownEntity != null) {
                    ownEntity.write(editor);
                }
                dirty = false;
                status = 1;
                return true;
        }
    }

    @Override
    public int size2() {
        return status;
    }

    @Override
    public void attach(Item cls) throws Exception {
        if (!isCompatible(cls)) {
            throw new IOException("incompatible syncclass");
        }
        ContainerItem folder = (ContainerItem) cls;
        if (!folder.isFolder()) {
            throw new IOException("incompatible syncclass");
        }
        // mark all old members deleted
        Item[] arr = getEntities();
        // getEntities above has already loaded the stored members, so every member known before
        // this call is marked deleted before the new children are added.
        for (Item i : arr) {
            if (i instanceof SyncMember) {
                ((SyncMember) i).markDeleted();
            }
        }
        Set<String> set = new HashSet<String>();
        dirty = true;
        sourceUrl = cls.describe();
        etag = folder.key();
        extra = folder.folderName();
        // The remote folder's parentKey becomes the group type, which each member created below
        // through nextEntity receives.
        groupType = folder.parentKey();
        Log2.debug("org.dmfs.contacts.Group", "copy group of type " + groupType);

        for (Item i : folder.childArray()) {
            if (i instanceof TextItem) {
                String description = i.describe();
                // Children are deduplicated by description, so two TextItems with the same
                // description yield one member; the last ValueItem seen becomes the display name.
                if (!set.contains(description)) {
                    nextEntity(i);
                    set.add(description);
                }
            } else if (i instanceof ValueItem) {
                ownEntity = new SyncDisplayName(i);
            }
        }

    }

    @Override
    public boolean hasEntity(int type) {
        // True for 0, 1, 8 and 9, the values whose bits all lie inside 9.
        return (type & 9) == type;
    }

    /**
     * Add a group member from cursor.
     */
    @Override
    public void loadMember(Cursor cursor) {
        try {
            // A member that cannot be built from the row is logged and skipped so the rest of the
            // group still loads.
            SyncMember member = new SyncMember(cursor, groupType);
            members().add(member);
        } catch (Exception e) {
            Log2.warn("org.dmfs.contacts.Group", "couldn't load member from cursor");
            e.printStackTrace();
        }
    }


    @Override
    public boolean isValid() {
        return false;
    }


    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        // Only an in-sync group whose etag equals the remote folder's key counts as related; the
        // cast runs only after matches has confirmed a ContainerItem.
        return status == 1 && matches(other) && TextUtils.equals(etag, ((ContainerItem) other).key());
    }


    @Override
    public String describe() {
        return sourceUrl;
    }


    @Override
    public void removeEntity(Item subItem) {

        // Items that are neither a member nor the display name are ignored and leave dirty
        // unchanged.
        if (members().contains(subItem)) {
            // mark the member deleted
            ((SyncMember) subItem).markDeleted();
        } else {
            if (subItem == ownEntity) {
                // mark own display name deleted
                ownEntity.markDeleted();
            } else {
                return;
            }
        }
        dirty = true;
    }


    @Override
    public Item previousEntity(Item other) throws Exception {
        // getEntities already places the display name last, so it is compared in this loop too.
        for (Item member : getEntities()) {
            if (member.matches(other)) {
                return member;
            }
        }
        if (ownEntity != null && ownEntity.matches(other)) {
            return ownEntity;
        }
        return null;
    }


    @Override
    public String getDescription() {
        return "org.dmfs.contacts.Group:" + rowId;
    }


    @Override
    public Item nextEntity(Item data) throws IOException {
        // if entity is a text item, add as member
        if (data instanceof TextItem) {
            SyncMember member = new SyncMember(data, groupType);
            members().add(member);
            return member;
        } else if (data instanceof ValueItem) {
            ownEntity = new SyncDisplayName(data);
        }

        return null;
    }


    @Override
    public String folderName() {
        return extra;
    }

    /**
     * Mark the Group for deletion.
     */
    public void markDirty() {
        // Only the first request sets dirty; later calls just keep deleteRequested true, which run
        // consumes and clears.
        if (!deleteRequested) {
            dirty = true;
        }
        deleteRequested = true;
    }

    protected boolean isCompatible(Item syncClass) {
        return syncClass instanceof ContainerItem;
    }


    @Override
    public Item[] getEntities() {
        loadMembers();
        // The array is one slot longer than the member set when a display name exists; toArray
        // writes null into that extra slot, which the next line replaces with the display name.
        Item[] array = members().toArray(new Item[members().size() + (ownEntity != null ? 1 : 0)]);
        if (ownEntity != null) {
            array[array.length - 1] = ownEntity;
        }
        return array;
    }


    @Override
    public String parentKey() {
        return groupType;
    }


    @Override
    public boolean isFolder() {
        return true;
    }


    @Override
    public Item[] childArray() {
        return getEntities();
    }


}
