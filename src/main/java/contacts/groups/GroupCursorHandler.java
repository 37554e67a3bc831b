package contacts.groups;

import android.database.Cursor;

/**
 * Implemented by classes that are able to handle groups loaded from database.
 */
public interface GroupCursorHandler {
    /**
     * Map group data from the cursor.
     */
    public void loadGroup(Cursor cursor);

    /**
     * Add a member from the cursor to the group.
     */
    public void loadMember(Cursor cursor);
}
