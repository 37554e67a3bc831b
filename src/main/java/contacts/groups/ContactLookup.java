/*
 * Lookups that return a ContactGroupEditor, plus applying a change by id.
 */
package contacts.groups;

public interface ContactLookup {
    ContactGroupEditor queryAll();
    ContactGroupEditor queryById(long id);
    ContactGroupEditor queryByName(String name);
    boolean applyChange(long id, GroupCursorHandler handler);
}
