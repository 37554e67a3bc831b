/*
 * Holds a group's display title for sync. The title is read from a cursor's "title" column or
 * copied from another ValueItem, and write pushes it to a ContactGroupEditor. Copying goes through
 * attach, which marks the instance changed, while markDeleted flags a removal. write sends the
 * title or an empty string and then clears the flags, so a second call returns false. describe is
 * a constant, so matching only checks the item kind, and isRelatedTo also compares the titles.
 */
package contacts.sync.entity;

import android.database.Cursor;
import android.text.TextUtils;

import contacts.groups.ContactGroupEditor;
import h.a.x.entity.Item;
import app.visit.entity.property.ValueItem;
import app.sync.log.Log2;

import java.io.IOException;

public class SyncDisplayName implements ValueItem {
    /**
     * Reported by size2: 5 for an instance read from a cursor, 6 for one copied from another item.
     */
    protected int syncType;
    /**
     * Set by attach so write knows the title must be sent.
     */
    protected boolean changed;
    protected boolean deleted;
    private String title;

    public SyncDisplayName(Cursor source) {
        this.syncType = 5;
        this.changed = false;
        this.deleted = false;
        // No flag is set here, so write does nothing until attach or markDeleted is called.
        this.title = source.getString(source.getColumnIndex("title"));
    }

    public SyncDisplayName(Item other) throws IOException {
        this.syncType = 5;
        this.changed = false;
        this.deleted = false;
        // Only ValueItems are accepted; anything else ends in IOException, so no half-built
        // instance escapes.
        if (isCompatible(other)) {
            this.syncType = 6;
            attach(other);
            Log2.debug("org.dmfs.contacts.entity.GroupDisplayName", "Copied GroupDisplayName  " + this.title);
            return;
        }
        throw new IOException("incompatible syncClass");
    }

    @Override
    public String key() {
        return null;
    }

    @Override
    public String findValue(String key) {
        return null;
    }

    @Override
    public boolean hasFlag(int flag) {
        return false;
    }

    /**
     * Returns true when something was sent. A deletion sends an empty title rather than dropping
     * the group: after markDeleted, the first write calls update("") and the second returns false.
     */
    public boolean write(ContactGroupEditor editor) throws IOException {
        if (this.changed || this.deleted) {
            if (this.deleted) {
                editor.update("");
                this.deleted = false;
            }
            else {
                editor.update(this.title);
            }
            this.changed = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(Item other) throws Exception {
        // describe returns a constant here, so any ValueItem whose describe yields the same string
        // matches.
        return isCompatible(other) && describe().equals(other.describe());
    }

    @Override
    public int size2() {
        return this.syncType;
    }

    @Override
    public void attach(Item source) {
        // The cast needs a ValueItem, which the copying constructor checks through isCompatible
        // before calling this.
        this.title = ((ValueItem) source).readValue();
        this.changed = true;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        // TextUtils.equals treats two null titles as equal.
        return matches(other) && TextUtils.equals(this.title, ((ValueItem) other).readValue());
    }

    @Override
    public String describe() {
        return "org.dmfs.sync.entities.contacts.SyncDisplayName";
    }

    protected boolean isCompatible(Item syncClass) {
        return syncClass instanceof ValueItem;
    }

    public void markDeleted() {
        this.deleted = true;
    }

    @Override
    public String readValue() {
        return this.title;
    }
}
