/*
 * Looks up and edits stored entities, addressed either by a source uid string or by a numeric id.
 * The fill, apply, read and consume methods hand the matching rows to the callback they are given,
 * and both find methods take the BatchOperations into which work is collected.
 */
package app.calendar.entity;

import contacts.groups.BatchOperations;

public interface EntityStore {

    public boolean fillEntitiesBySource(String uidReference, CursorListener consumer);

    public boolean fillEntities(long eventId, CursorListener consumer);

    public void applyProperties(long uidReference, RowHandler handler);

    public void readAttachments(long uidReference, RowReader reader);

    public void consumeExtras(long uidReference, CursorConsumer consumer);

    public EventEditor getEditorBySource(String uidReference);

    public EventEditor getEditor(long uidReference);

    public boolean existsBySource(String uidReference);

    public AlarmOperations findCollection(long taggerId, BatchOperations batchOperations);

    public AttendeeOperations findEvent(long resourceId, BatchOperations batchOperations);

}
