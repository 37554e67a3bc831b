/*
 * Describes the VTODO component of an iCalendar stream: a static table, built once when the class
 * is initialized, maps each accepted property name to its entity class. register() makes the class
 * known to CalendarFactory under "VTODO". getPropertyClass resolves property names through the
 * table, and createEntity builds a single property object by reflection from the same table.
 * toLines and writeContent enclose the superclass content in BEGIN:VTODO and END:VTODO.
 */
package org.dmfs.norvavo.icalendar;

import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;
import norvavo.parser.exceptions.VCardException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <code>VTodo</code> represents a VTODO component.
 * 
 */
public class VTodo extends MimeComponent
{
	/**
	 * Static and shared by every VTodo; keys are exact property names such as "DUE".
	 */
	private static final Map<String, EntityDefinition> definitions = new HashMap<String, EntityDefinition>();

	// property definitions of this component
	static
	{
		addDefinition(new EntityDefinition(TextEntity.class, "DESCRIPTION", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTSTART", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "LOCATION", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "STATUS", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "SUMMARY", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "UID", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "RECURRENCE-ID", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DUE", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "DURATION", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "PERCENT-COMPLETE", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "PRIORITY", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "ORGANIZER", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "CLASS", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTSTAMP", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "LAST-MODIFIED", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "CREATED", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "COMPLETED", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "SEQUENCE", 0, 1));
		// An extension property, accepted like the standard ones and held as text.
		addDefinition(new EntityDefinition(TextEntity.class, "X-PINNED", 0, 1));

		// This group, registered with 0 and -1, holds properties that the iCalendar standard
		// allows more than once in a to-do.
		addDefinition(new EntityDefinition(DateTimeListEntity.class, "EXDATE", 0, -1));
		addDefinition(new EntityDefinition(DateTimeListEntity.class, "RDATE", 0, -1));
		addDefinition(new EntityDefinition(UnescapedTextEntity.class, "RRULE", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "ATTACH", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "ATTENDEE", 0, -1));
		// CATEGORIES uses TextListEntity here, whereas VEvent and VJournal hold it as TextEntity.
		addDefinition(new EntityDefinition(TextListEntity.class, "CATEGORIES", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "COMMENT", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "RELATED-TO", 0, -1));
	}
	
	public VTodo(ContentLineReader lines, Integer profile) throws IOException {
		super(lines, profile);
	}
	
	public VTodo(Integer profile) {
		super(profile);
	}


	/**
	 * Looks up propertyName, then calls the public constructor of the registered class whose
	 * parameter types are exactly String, String and the runtime class of params; a constructor
	 * declared for a supertype of that class is not matched. A null params throws
	 * NullPointerException, which escapes uncaught.
	 */
	public static VCalendarEntity createEntity(String group, String propertyName, Object params) throws VCardException
	{
		EntityDefinition definition = findDefinition(propertyName);

		try {
			return definition.entityClass.getConstructor(String.class, String.class, params.getClass()).newInstance(group, propertyName, params);
		}
		catch (SecurityException e) {
			e.printStackTrace();
			// The thrown VCardException carries only the message; the underlying exception appears
			// only in the printed stack trace, not as a cause.
			throw new VCardException("could not instantiate \"" + propertyName + "\"");
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + propertyName + "\"");
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + propertyName + "\"");
		}
		catch (InstantiationException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + propertyName + "\"");
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + propertyName + "\"");
		}
		catch (InvocationTargetException e) {
			// The entity constructor itself threw; that original exception is wrapped inside the
			// one caught here.
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + propertyName + "\"");
		}
	}

	public static void addDefinition(EntityDefinition definition)
	{
		// Replaces any earlier definition of the same name.
		definitions.put(definition.name, definition);
	}

	public static void register()
	{
		norvavo.parser.CalendarFactory.register("VTODO", VTodo.class);
	}

	private static EntityDefinition findDefinition(String name) throws VCardException
	{
		EntityDefinition entityDefinition = definitions.get(name);
		if (entityDefinition == null) {
			// Raised for any name not listed above, including a listed name in a different case.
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
		// The caller's list gets BEGIN, then the superclass lines, then END, and is returned for
		// chaining.
		out.add("BEGIN:VTODO");
		super.toLines(out);
		out.add("END:VTODO");
		return out;
	}
	
	@Override
	public void writeContent(ContentWriter out) throws IOException {
		out.writeLine("BEGIN:VTODO");
		super.writeContent(out);
		out.writeLine("END:VTODO");
	}

	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(
			String lowerCase) throws VCardException {
		// Any VCardException from the lookup reaches the caller unchanged.
		return findDefinition(lowerCase).entityClass;
	}

}
