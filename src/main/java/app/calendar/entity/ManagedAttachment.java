package app.calendar.entity;

import android.database.Cursor;

import norvavo.parser.VCardProperty;
import h.a.x.entity.Item;
import org.dmfs.norvavo.icalendar.TextEntity;

/**
 * Client side representation of managed attachments as they are received from the server on a property basis.
 * <p/>
 * {@link ManagedAttachment}s are stored as {@link ExtendedAttribute}s.
 */
public class ManagedAttachment extends ExtendedAttribute implements Attachment {

    /**
     * Create a {@link ManagedAttachment} from a database entry.
     *
     * @param cursor a valid {@link Cursor} at the current position.
     */
    public ManagedAttachment(Cursor cursor) {
        super(cursor);
    }

    /**
     * Create a managed attachment from an ICalProperty.
     *
     * @param prop a valid attach property.
     */
    public ManagedAttachment(VCardProperty prop) {
        // Any ATTACH with MANAGED-ID is managed, whatever its VALUE.
        if (!("ATTACH".equalsIgnoreCase(prop.getName()) && ((TextEntity) prop).getProperty("MANAGED-ID") != null)) {
            throw new IllegalArgumentException("not a managed attachment");
        }
        // The MANAGED-ID stays the identity even if the URL changes.
        values.put("_s", ((TextEntity) prop).getProperty("MANAGED-ID")); // use the attachmentId as key
        values.put("url", ((TextEntity) prop).getText());
        // SIZE is copied as text. If it was absent, getSize throws NumberFormatException.
        values.put("size", ((TextEntity) prop).getProperty("SIZE"));
        values.put("filename", ((TextEntity) prop).getProperty("FILENAME"));
        values.put("fmttype", ((TextEntity) prop).getProperty("FMTTYPE"));
    }

    /**
     * Copies values from another ManagedAttachment. Any other item is rejected by the superclass.
     */
    public ManagedAttachment(Item other) {
        super(other);
    }

    @Override
    public long getSize() {
        return Long.parseLong(values.get("size"));
    }

    @Override
    public String getFileName() {
        return values.get("filename");
    }

    @Override
    public String getType() {
        return "ManagedAttachment";
    }

    @Override
    public String getUrl() {
        return values.get("url");
    }
}
