/*
 * Describes the VJOURNAL component: a static table, filled when the class is initialized, maps
 * each accepted property name to the entity class that holds its value. register() files the class
 * with CalendarFactory under "VJOURNAL". getPropertyClass resolves property names through that
 * table and rejects unknown ones with VCardException. Output from toLines and writeContent is the
 * superclass content enclosed in BEGIN:VJOURNAL and END:VJOURNAL.
 */
package org.dmfs.norvavo.icalendar;

import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;
import norvavo.parser.exceptions.VCardException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VJournal extends MimeComponent
{
	/**
	 * Static and keyed by exact property name, so all journals share one table.
	 */
	private static final Map<String, EntityDefinition> definitions = new HashMap<String, EntityDefinition>();

	// property definitions of this component
	static
	{
		addDefinition(new EntityDefinition(TextEntity.class, "CLASS", 0, 1));
		// Unlike in VEvent, CREATED, LAST-MODIFIED and RECURRENCE-ID are registered here as
		// TextEntity rather than DateTimeEntity.
		addDefinition(new EntityDefinition(TextEntity.class, "CREATED", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "DESCRIPTION", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTSTART", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "LAST-MODIFIED", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "ORGANIZER", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTSTAMP", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "SEQUENCE", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "STATUS", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "SUMMARY", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "UID", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "URL", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "RECURRENCE-ID", 0, 1));

		// The group of repeatable properties here is registered with 1 and -1, where VEvent and
		// VTodo use 0 and -1.
		addDefinition(new EntityDefinition(TextEntity.class, "ATTACH", 1, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "ATTENDEE", 1, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "CATEGORIES", 1, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "COMMENT", 1, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "CONTACT", 1, -1));
		addDefinition(new EntityDefinition(DateTimeListEntity.class, "EXDATE", 1, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "RSTATUS", 1, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "RELATED", 1, -1));
		addDefinition(new EntityDefinition(DateTimeListEntity.class, "RDATE", 1, -1));
		addDefinition(new EntityDefinition(UnescapedTextEntity.class, "RRULE", 1, -1));
	}
	
	public VJournal(ContentLineReader lines, Integer profile) throws IOException {
		super(lines, profile);
	}
	
	public VJournal(Integer profile) {
		super(profile);
	}
	
	
	public static void addDefinition(EntityDefinition definition)
	{
		// Adding a name already present replaces its earlier definition.
		definitions.put(definition.name, definition);
	}

	public static void register()
	{
		norvavo.parser.CalendarFactory.register("VJOURNAL", VJournal.class);
	}

	private static EntityDefinition findDefinition(String name) throws VCardException
	{
		EntityDefinition entityDefinition = definitions.get(name);
		if (entityDefinition == null) {
			throw new VCardException("\"" + name + "\" not applicable for current profile");
		}
		return entityDefinition;
	}

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public ArrayList<String> toLines(ArrayList<String> out)
	{
		// Order matters: BEGIN first, then the superclass lines, then END, all appended to the
		// caller's list, which is returned.
		out.add("BEGIN:VJOURNAL");
		super.toLines(out);
		out.add("END:VJOURNAL");
		return out;
	}
	
	@Override
	public void writeContent(ContentWriter out) throws IOException {
		out.writeLine("BEGIN:VJOURNAL");
		super.writeContent(out);
		out.writeLine("END:VJOURNAL");
	}

	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(
			String lowerCase) throws VCardException {
		// Case-sensitive lookup; a name missing from the table becomes a VCardException.
		return findDefinition(lowerCase).entityClass;
	}

}
