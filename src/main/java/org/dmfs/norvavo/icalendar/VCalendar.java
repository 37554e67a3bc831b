/*
 * Defines the top-level VCALENDAR object. Initializing the class fills its property table and
 * registers VEvent, VTodo, VJournal, VFreebusy, VTimezone and VAlarm with CalendarFactory. An
 * instance built from a version number gets VERSION and PRODID at once through createEntity.
 * createEntity picks the entity class from the table and calls its (group, name, value)
 * constructor by reflection. toLines and writeContent wrap the superclass output in BEGIN and END
 * lines, and getName gives the calendar media type.
 */
package org.dmfs.norvavo.icalendar;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import norvavo.parser.exceptions.VCardException;

public class VCalendar extends MimeComponent
{

	private static final Map<String, EntityDefinition>	entityTypes	= new HashMap<String, EntityDefinition>();
	/**
	 * Held apart from the PRODID property: only setProdId writes it, and it stays null until that
	 * call.
	 */
	private String prodId;

	static
	{
		addEntityType(new EntityDefinition(TextEntity.class, "PRODID", 1, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "VERSION", 1, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "METHOD", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "CALSCALE", 0, 1));

		// These calls run once, when the class is first initialized, so the nested types are
		// registered with CalendarFactory as soon as VCalendar is loaded.
		VEvent.register();
		VTodo.register();
		VJournal.register();
		VFreebusy.register();
		VTimezone.register();
		VAlarm.register();
	}


	public VCalendar(ContentLineReader reader, Integer version) throws IOException
	{
		super(reader, version);
	}


	public VCalendar(Integer version) throws VCardException
	{
		super(version.intValue());
		// Both values are Strings, which matches the (String, String, String) constructor of
		// TextEntity that createEntity looks up.
		addProperty(createEntity("", "VERSION", "2.0"));
		addProperty(createEntity("", "PRODID", "-//vendor.example//norvavo.icalendar//EN"));
	}


	@SuppressWarnings("unchecked")
	public static VCalendarEntity createEntity(String group, String name, Object value) throws VCardException
	{
		EntityDefinition entityType = getEntityType(name);
		Class cls = entityType.entityClass;
		try
		{
			// Reflection needs the exact runtime class of value; a null value throws
			// NullPointerException, which the catch clauses do not handle.
			Constructor constructor = cls.getConstructor(String.class, String.class, value.getClass());
			return (VCalendarEntity) constructor.newInstance(group, name, value);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			// Each reflective failure ends as a VCardException with no original cause attached.
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
	}


	public static void addEntityType(EntityDefinition entityDef)
	{
		entityTypes.put(entityDef.name, entityDef);
	}


	public static void register()
	{
		CalendarFactory.register("VCALENDAR", VCalendar.class);
	}


	private static EntityDefinition getEntityType(String name) throws VCardException
	{
		EntityDefinition entityType = entityTypes.get(name);
		if (entityType == null)
		{
			throw new VCardException("\"" + name + "\" not applicable for current profile");
		}
		return entityType;
	}


	@Override
	public String getName()
	{
		// Gives the media type with its charset, while Daylight, Standard and VAlarm return an
		// empty string.
		return "text/calendar; charset=utf-8";
	}


	@Override
	public ArrayList<String> toLines(ArrayList<String> outArr)
	{
		outArr.add("BEGIN:VCALENDAR");
		super.toLines(outArr);
		outArr.add("END:VCALENDAR");
		return outArr;
	}


	@Override
	public void writeContent(ContentWriter contentWriter) throws IOException
	{
		contentWriter.writeLine("BEGIN:VCALENDAR");
		super.writeContent(contentWriter);
		contentWriter.writeLine("END:VCALENDAR");

	}


	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(String name) throws VCardException
	{
		return getEntityType(name).entityClass;
	}


	/**
	 * Return the PRODID.
	 * 
	 * @return The PRODID, or <code>null</code> if the PRODID has not been set.
	 */
	public String getProdId()
	{
		return prodId;
	}


	/**
	 * Set the PRODID.
	 * 
	 * @param value
	 *            PRODID value to set.
	 */
	public void setProdId(String value)
	{
		prodId = value;
	}
}
