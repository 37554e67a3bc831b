/*
 * Defines the DAYLIGHT sub-component of a time zone. A static table, shared by every instance,
 * maps each allowed property name to an EntityDefinition. getPropertyClass resolves a name through
 * that table and throws VCardException for names not in it. register binds the DAYLIGHT name to
 * this class in CalendarFactory, and toLines and writeContent wrap the superclass output in BEGIN
 * and END lines. getOffset reads the first TZOFFSETTO property.
 */
package org.dmfs.norvavo.icalendar;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import norvavo.parser.exceptions.VCardException;

public class Daylight extends MimeComponent
{

	private static final Map<String, EntityDefinition>	entityTypes	= new HashMap<String, EntityDefinition>();

	static
	{
		addEntityType(new EntityDefinition(DateTimeEntity.class, "DTSTART", 1, 1));
		addEntityType(new EntityDefinition(OffsetEntity.class, "TZOFFSETTO", 1, 1));
		addEntityType(new EntityDefinition(OffsetEntity.class, "TZOFFSETFROM", 1, 1));
	}


	public Daylight(ContentLineReader reader, Integer version) throws IOException
	{
		super(reader, version);
	}


	public Daylight(Integer version)
	{
		super(version.intValue());
	}


	public static void addEntityType(EntityDefinition entityDef)
	{
		// The table is keyed by name, so a definition with an existing name replaces the earlier
		// one.
		entityTypes.put(entityDef.name, entityDef);
	}


	public static void register()
	{
		CalendarFactory.register("DAYLIGHT", Daylight.class);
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
		return "";
	}


	@Override
	public ArrayList<String> toLines(ArrayList<String> outArr)
	{
		outArr.add("BEGIN:DAYLIGHT");
		// The superclass output must sit between the markers, so this call stays between the two
		// add calls.
		super.toLines(outArr);
		outArr.add("END:DAYLIGHT");
		return outArr;
	}


	@Override
	public void writeContent(ContentWriter contentWriter) throws IOException
	{
		contentWriter.writeLine("BEGIN:DAYLIGHT");
		super.writeContent(contentWriter);
		contentWriter.writeLine("END:DAYLIGHT");

	}


	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(String name) throws VCardException
	{
		return getEntityType(name).entityClass;
	}


	public long getOffset()
	{
		OffsetEntity offsetEntity = (OffsetEntity) getPropertiesByName("TZOFFSETTO").iterator().next();
		return offsetEntity.getOffset();
	}

}
