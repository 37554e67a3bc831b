/*
 * Base for attachment kinds stored as extended-property rows, whose VALUE column holds a JSON
 * object of string values. The "_s" entry is the identity returned by describe and used for
 * matching. An instance is built from a database row, empty for a subclass to fill, or as a copy
 * of another item of the same type, and each path sets its own syncState, which size2 reports.
 * saveTo turns the pending-delete, dirty and id state into at most one delete, insert or update
 * queued on an EventEditor. fromCursor picks the subclass from the row's NAME column.
 */
package app.calendar.entity;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.sync.log.Log2;
import h.a.x.entity.Item;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic class for extended properties.
 */
public abstract class ExtendedAttribute implements Item {

    /**
     * The value is 5 for an empty instance, 6 for a copy and 1, 2 or 3 for one read from a row.
     */
    private int syncState = 5;
    /**
     * A value of -1 means not stored yet, -2 means an insert has already been queued, and a value
     * of 0 or more is the row id.
     */
    protected long id = -1;
    protected boolean pendingDelete = false;
    protected boolean dirty = false;
    protected Map<String, String> values;

    protected ExtendedAttribute(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(CalendarContract.ExtendedProperties._ID));
        if (!TextUtils.equals(cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.NAME)), getType())) {
            throw new IllegalArgumentException("invalid property type " + cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.NAME)) + " for " + getClass().getCanonicalName());
        }
        try {
            JSONObject jsonValue = new JSONObject(cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.VALUE)));
            values = JsonMaps.toMap(jsonValue);
            // For example, {"_s":"a","_m":"1"} gives 3, {"_s":"a"} gives 1 and an object without
            // "_s" gives 2. "_m" is then dropped so it is never written back.
            syncState = values.containsKey("_s") ? (values.containsKey("_m") ? 3 : 1) : 2;
            values.remove("_m");
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid extended property " + cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.NAME)), e);
        }
    }

    protected ExtendedAttribute() {
        values = new HashMap<>(8);
        syncState = 5;
    }

    public ExtendedAttribute(Item entity) {
        if (!isSameType(entity)) {
            throw new IllegalArgumentException("invalid entity type " + entity);
        }
        attach(entity);
        syncState = 6;
    }

    public abstract String getType();

    /**
     * An unknown NAME returns null, so callers must handle a missing attribute.
     */
    public static ExtendedAttribute fromCursor(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.NAME));
        if ("ManagedAttachment".equals(type)) {
            return new ManagedAttachment(cursor);
        } else if ("InlineAttachment".equals(type)) {
            return new InlineAttachment(cursor);
        } else if ("LinkedAttachment".equals(type)) {
            return new LinkedAttachment(cursor);
        }
        return null;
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

    @Override
    public boolean matches(Item other) throws Exception {
        // Requires the same getType and equal describe() values; two null keys count as equal.
        if (isSameType(other)) {
            String myKey = describe();
            String otherKey = other.describe();
            return TextUtils.equals(myKey, otherKey);
        }
        return false;
    }


    @Override
    public int size2() {
        return syncState;
    }

    @Override
    public void attach(Item other) {
        if (isSameType(other)) {
            // Copies into a new map, so later edits do not touch the other item's values.
            values = new HashMap<>(((ExtendedAttribute) other).values);
        }
    }

    public void markForRemoval() {
        pendingDelete = true;
    }

    public void saveTo(EventEditor dataEditor) {
        // For example, an attachment that was never stored and is then marked for removal matches
        // no branch and queues nothing. One with id -2 also queues nothing, whatever its flags.
        if (pendingDelete && id >= 0) {
            Log2.debug("ExtendedAttribute", "removing ext attr " + getType());
            dataEditor.deleteExtendedProperty(id);
            pendingDelete = false;
            dirty = false;
        } else if (id == -1 && !pendingDelete) {
            Log2.debug("ExtendedAttribute", "storing ext attr " + getType());
            // The returned id is ignored because insertExtendedProperty always returns -1.
            dataEditor.insertExtendedProperty(getType(), new JSONObject(values).toString());
            // this avoids trying to store the value twice in a row without setting the DB id in the meantime
            id = -2;
        } else if (dirty && id >= 0) {
            Log2.debug("ExtendedAttribute", "updating ext attr " + getType());
            values.remove("_m");
            dataEditor.updateExtendedProperty(id, getType(), new JSONObject(values).toString());
            dirty = false;
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        // The cast is sound because matches returns true only for another ExtendedAttribute.
        return matches(other) && values.equals(((ExtendedAttribute) other).values);
    }

    @Override
    public String describe() {
        return values.get("_s");
    }

    public boolean isSameType(Item other) {
        // The type is compared by getType string, not by class.
        return other instanceof ExtendedAttribute && TextUtils.equals(getType(), ((ExtendedAttribute) other).getType());
    }

}
