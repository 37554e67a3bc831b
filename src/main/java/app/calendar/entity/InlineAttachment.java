package app.calendar.entity;

import android.database.Cursor;

import norvavo.parser.VCardProperty;
import h.a.x.entity.Item;
import org.dmfs.norvavo.icalendar.TextEntity;
import org.dmfs.utils.StringUtils;

/**
 * An attachment whose content is stored inline, identified by the MD5 hash of its content.
 */

public class InlineAttachment extends ExtendedAttribute implements Attachment {

    public InlineAttachment(Cursor cursor) {
        super(cursor);
    }

    public InlineAttachment(Item other) {
        super(other);
    }

    /**
     * Create an inline InlineAttachment from an ICalProperty.
     *
     * @param prop
     *         a valid attach property.
     */
    public InlineAttachment(VCardProperty prop) {
        // Only an ATTACH with VALUE=BINARY and no MANAGED-ID qualifies. The linked and managed
        // types take the other cases, so each ATTACH fits exactly one class.
        if (!("ATTACH".equalsIgnoreCase(prop.getName()) && ((TextEntity) prop).getProperty("MANAGED-ID") == null && "BINARY"
                .equalsIgnoreCase(((TextEntity) prop).getProperty("VALUE")))) {
            throw new IllegalArgumentException("not an inline attachment");
        }
        // The text is Base64. Four characters decode to at most three bytes, so 1368
        // characters give a size of 1026.
        String value = ((TextEntity) prop).getText();
        // The content hash is the key, so identical content matches whatever its file name.
        String v = md5Hex(value);
        values.put("_s", v);
        values.put("hash", v);
        // estimated decoded size of the base64 content
        values.put("size", Integer.toString((value.length() / 4) * 3));
        values.put("filename", ((TextEntity) prop).getProperty("FILENAME"));
        values.put("fmttype", ((TextEntity) prop).getProperty("FMTTYPE"));
    }

    public static String md5Hex(String value) {
        // Hex of the MD5 digest of the UTF-8 bytes, 32 characters long.
        return StringUtils.toHex("", StringUtils.digestUtf8("MD5", value));
    }

    @Override
    public long getSize() {
        // Size is stored as text. Parsing throws NumberFormatException if it is absent or not a
        // number.
        return Long.parseLong(values.get("size"));
    }

    @Override
    public String getFileName() {
        return values.get("filename");
    }

    @Override
    public String getType() {
        return "InlineAttachment";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
