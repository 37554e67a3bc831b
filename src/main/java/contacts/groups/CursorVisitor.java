package contacts.groups;

import android.database.Cursor;

/**
 * Receives query rows one at a time, with the cursor already positioned on the current row.
 */
public interface CursorVisitor
{
	/**
	 * Receive a row of a raw contacts cursor.
	 * 
	 * @param cursor
	 *            The cursor to get the data from.
	 */
	public void onRawContact(Cursor cursor);


	/**
	 * Receive a row of a data cursor.
	 * 
	 * @param cursor
	 *            The cursor to get the data from.
	 */
	public void onData(Cursor cursor);
}
