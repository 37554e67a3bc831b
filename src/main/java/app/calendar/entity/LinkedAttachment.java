package app.calendar.entity;

import android.database.Cursor;

import norvavo.parser.VCardProperty;
import h.a.x.entity.Item;
import org.dmfs.norvavo.icalendar.TextEntity;

/**
 * Linked attachments refer to an external entity by a URL.
 * <p/>
 * They are stored as {@link ExtendedAttribute}s on the client side.
 */
public class LinkedAttachment extends ExtendedAttribute implements Attachment {

  /**
   * Create a {@link LinkedAttachment} from a database entry.
   *
   * @param cursor a valid {@link Cursor} at the current position.
   */
  protected LinkedAttachment(Cursor cursor) {
    super(cursor);
  }

  /**
   * Create a linked attachment from an ICalProperty.
   *
   * @param prop a valid attach property.
   */
  public LinkedAttachment(VCardProperty prop) {
    // An ATTACH without MANAGED-ID whose VALUE is anything but BINARY, including a missing
    // VALUE.
    if (!("ATTACH".equalsIgnoreCase(prop.getName()) && ((TextEntity) prop).getProperty("MANAGED-ID") == null && !"BINARY"
        .equalsIgnoreCase(((TextEntity) prop).getProperty("VALUE")))) {
      throw new IllegalArgumentException("not a linked attachment");
    }

    String value = ((TextEntity) prop).getText();
    // URLs longer than 8192 characters are rejected. Only the first 32 are quoted, which is
    // always in range here. A null value passes this check.
    if (value != null && value.length() > 8192) {
      throw new IllegalArgumentException("URL '" + value.substring(0, 32) + "...' too long: " + value.length() + " Bytes");
    }

    // Two links to the same URL are treated as the same attachment.
    values.put("_s", value); // use the url as key
    values.put("url", value);
    // No size is known for a link, so getSize returns 0.
    values.put("size", "0");
    values.put("filename", ((TextEntity) prop).getProperty("FILENAME"));
    values.put("fmttype", ((TextEntity) prop).getProperty("FMTTYPE"));
  }

  public LinkedAttachment(Item other) {
    super(other);
  }

  @Override
  public long getSize() {
    // Parses the stored text and throws NumberFormatException if it is missing.
    return Long.parseLong(values.get("size"));
  }

  @Override
  public String getFileName() {
    return values.get("filename");
  }

  @Override
  public String getType() {
    return "LinkedAttachment";
  }

  @Override
  public String getUrl() {
      return values.get("url");
  }

}
