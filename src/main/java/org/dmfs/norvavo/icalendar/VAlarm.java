/*
 * Defines the VALARM component. A static table, shared by every instance, lists the property names
 * an alarm accepts, and all of them are held as TextEntity. getPropertyClass uses that table and
 * rejects other names with VCardException. createEntity builds a property by name through
 * reflection, and register binds VALARM to this class in CalendarFactory. toLines and writeContent
 * wrap the superclass output in BEGIN and END lines.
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

public class VAlarm extends MimeComponent
{

	/**
	 * Keyed by property name; addEntityType replaces an entry that has the same name.
	 */
	private static final Map<String, EntityDefinition>	entityTypes	= new HashMap<String, EntityDefinition>();

	static
	{
		addEntityType(new EntityDefinition(TextEntity.class, "ACTION", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "TRIGGER", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "DESCRIPTION", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "DURATION", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "REPEAT", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "ATTACH", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "ATTANDEE", 0, -1));
		addEntityType(new EntityDefinition(TextEntity.class, "SUMMARY", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "X-WR-ALARMUID", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "X-APPLE-DEFAULT-ALARM", 0, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "ATTENDEE", 0, -1));
	}


	public VAlarm(ContentLineReader reader, Integer version) throws IOException
	{
		super(reader, version);
	}


	public VAlarm(Integer version)
	{
		super(version.intValue());
	}


	@SuppressWarnings("unchecked")
	public static VCalendarEntity createEntity(String group, String name, Object value) throws VCardException
	{
		EntityDefinition entityType = getEntityType(name);
		Class cls = entityType.entityClass;
		try
		{
			// getConstructor needs the exact runtime class of value, so a TextEntity property
			// needs a String. A null value throws NullPointerException here, which none of the
			// catch clauses handles.
			Constructor constructor = cls.getConstructor(String.class, String.class, value.getClass());
			// The new entity is only returned and is not added to any component; the caller has to
			// add it.
			return (VCalendarEntity) constructor.newInstance(group, name, value);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			// Each reflective failure is printed and turned into a VCardException that names the
			// property, without the original exception as its cause.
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
			// An exception thrown inside the entity's constructor arrives here wrapped in
			// InvocationTargetException.
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
	}


	public static void addEntityType(EntityDefinition entityDef)
	{
		entityTypes.put(entityDef.name, entityDef);
	}


	public static void register()
	{
		CalendarFactory.register("VALARM", VAlarm.class);
	}


	private static EntityDefinition getEntityType(String name) throws VCardException
	{
		EntityDefinition entityType = entityTypes.get(name);
		if (entityType == null)
		{
			// The lookup is case-sensitive, so a name spelled differently from the registered
			// uppercase names is rejected.
			throw new VCardException("\"" + name + "\" not applicable for current profile");
		}
		return entityType;
	}


	@Override
	public String getName()
	{
		return "";
	}


	@Override
	public ArrayList<String> toLines(ArrayList<String> outArr)
	{
		outArr.add("BEGIN:VALARM");
		// Properties are written between the BEGIN and END markers, so the call order matters.
		super.toLines(outArr);
		outArr.add("END:VALARM");
		return outArr;
	}


	@Override
	public void writeContent(ContentWriter contentWriter) throws IOException
	{
		contentWriter.writeLine("BEGIN:VALARM");
		super.writeContent(contentWriter);
		contentWriter.writeLine("END:VALARM");

	}


	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(String name) throws VCardException
	{
		return getEntityType(name).entityClass;
	}

}
