package contacts.groups;

/**
 * Opens the raw contacts of an account for editing and reads their data rows.
 */
public interface EditorFactory
{
	/**
	 * Returns an editor for a new raw contact.
	 */
	RawContactEditor createEditor();

	/**
	 * Returns an editor for the raw contact with the given row id.
	 */
	RawContactEditor createEditorForId(long id);

	/**
	 * Returns an editor for the raw contact with the given source.
	 */
	RawContactEditor createEditorForSource(String source);

	/**
	 * Passes each data row of the given raw contact to the visitor, returns whether there was any.
	 */
	boolean forEachData(long rawContactId, CursorVisitor visitor);
}
