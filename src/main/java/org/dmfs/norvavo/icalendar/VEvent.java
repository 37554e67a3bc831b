/*
 * Describes the VEVENT component of an iCalendar stream: a static table maps each property name it
 * accepts to the entity class that holds its value, and the parser-facing hooks look names up in
 * that table. register() hands the class to CalendarFactory under "VEVENT", and the reader
 * constructor leaves parsing to MimeComponent, which can ask getPropertyClass about each property
 * name. On output, toLines and writeContent wrap whatever the superclass writes between
 * BEGIN:VEVENT and END:VEVENT. The table is static, so every VEvent shares it, and it is filled
 * once, when the class is initialized.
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

public class VEvent extends MimeComponent
{
	/**
	 * Keyed by exact property name, e.g. "DTSTART"; shared by all instances and open to additions
	 * through addDefinition.
	 */
	private static final Map<String, EntityDefinition> definitions = new HashMap<String, EntityDefinition>();

	// property definitions of this component
	static
	{
		// Runs once, when VEvent is initialized and before any property definition is added, so
		// VALARM registration happens as a side effect of loading this class.
		VAlarm.register();

		addDefinition(new EntityDefinition(TextEntity.class, "CLASS", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "CREATED", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "DESCRIPTION", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTSTART", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "GEO", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "LAST-MODIFIED", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "LOCATION", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "ORGANIZER", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "PRIORITY", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTSTAMP", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "SEQUENCE", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "STATUS", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "SUMMARY", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "TRANSP", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "UID", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "URL", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "RECURRENCE-ID", 0, 1));
		addDefinition(new EntityDefinition(DateTimeEntity.class, "DTEND", 0, 1));
		addDefinition(new EntityDefinition(TextEntity.class, "DURATION", 0, 1));

		// This second group, given 0 and -1 instead of 0 and 1, holds the properties that the
		// iCalendar standard lets occur more than once in an event.
		addDefinition(new EntityDefinition(TextEntity.class, "ATTACH", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "ATTENDEE", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "CATEGORIES", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "COMMENT", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "CONTACT", 0, -1));
		addDefinition(new EntityDefinition(DateTimeListEntity.class, "EXDATE", 0, -1));
		addDefinition(new EntityDefinition(UnescapedTextEntity.class, "EXRULE", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "RSTATUS", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "RELATED", 0, -1));
		addDefinition(new EntityDefinition(TextEntity.class, "RESOURCES", 0, -1));
		addDefinition(new EntityDefinition(DateTimeListEntity.class, "RDATE", 0, -1));
		addDefinition(new EntityDefinition(UnescapedTextEntity.class, "RRULE", 0, -1));
	}
	
	public VEvent(ContentLineReader lines, Integer profile) throws IOException {
		super(lines, profile);
	}
	
	public VEvent(Integer profile) {
		super(profile);
	}


	/**
	 * Builds one property object by reflection: the class registered for propertyName must have a
	 * public constructor whose parameters are exactly String, String and the runtime class of
	 * params. An unknown name fails in findDefinition; a null params throws NullPointerException
	 * from getClass, which none of these catch blocks handles.
	 */
	public static VCalendarEntity createEntity(String group, String propertyName, Object params) throws VCardException
	{
		EntityDefinition definition = findDefinition(propertyName);

		try {
			return definition.entityClass.getConstructor(String.class, String.class, params.getClass()).newInstance(group, propertyName, params);
		}
		catch (SecurityException e) {
			e.printStackTrace();
			// Each reflective failure is printed and rethrown as VCardException with the original
			// exception attached as its cause.
			throw ((VCardException) new VCardException("could not instantiate \"" + propertyName + "\"").initCause(e));
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw ((VCardException) new VCardException("could not instantiate \"" + propertyName + "\"").initCause(e));
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw ((VCardException) new VCardException("could not instantiate \"" + propertyName + "\"").initCause(e));
		}
		catch (InstantiationException e) {
			e.printStackTrace();
			throw ((VCardException) new VCardException("could not instantiate \"" + propertyName + "\"").initCause(e));
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
			throw ((VCardException) new VCardException("could not instantiate \"" + propertyName + "\"").initCause(e));
		}
		catch (InvocationTargetException e) {
			// Here the entity constructor itself threw; that exception is reachable through
			// getCause of the caught one.
			e.printStackTrace();
			throw ((VCardException) new VCardException("could not instantiate \"" + propertyName + "\"").initCause(e));
		}
	}

	public static void addDefinition(EntityDefinition definition)
	{
		// A second definition with the same name replaces the first, since the map keeps one entry
		// per name.
		definitions.put(definition.name, definition);
	}

	public static void register()
	{
		norvavo.parser.CalendarFactory.register("VEVENT", VEvent.class);
	}

	private static EntityDefinition findDefinition(String name) throws VCardException
	{
		// Exact, case-sensitive match, so "dtstart" finds nothing while "DTSTART" does.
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
		// BEGIN goes in before the superclass appends its lines and END after, so the content ends
		// up enclosed; the same list is returned so calls can be chained.
		out.add("BEGIN:VEVENT");
		super.toLines(out);
		out.add("END:VEVENT");
		return out;
	}
	
	@Override
	public void writeContent(ContentWriter out) throws IOException {
		out.writeLine("BEGIN:VEVENT");
		super.writeContent(out);
		out.writeLine("END:VEVENT");
	}

	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(
			String lowerCase) throws VCardException {
		// The lookup does not change the case of the name it gets; an unlisted name surfaces as
		// VCardException to the caller.
		return findDefinition(lowerCase).entityClass;
	}

}
