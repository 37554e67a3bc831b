/*
 * Defines the STANDARD sub-component of a time zone; it also allows an RRULE. Its static name
 * table feeds getPropertyClass, which rejects unknown names with VCardException, and register
 * binds STANDARD to this class in CalendarFactory. The getters each read the first matching
 * property: getStart parses DTSTART through DateTimeEntity, getOffset reads TZOFFSETTO, and
 * getRrule returns the rule text.
 */
package org.dmfs.norvavo.icalendar;

import android.text.format.Time;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;
import norvavo.parser.VCardProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norvavo.parser.exceptions.VCardException;

public class Standard extends MimeComponent
{

	/**
	 * Shared by every instance; addEntityType replaces any entry that has the same name.
	 */
	private static final Map<String, EntityDefinition>	entityTypes	= new HashMap<String, EntityDefinition>();

	static
	{
		addEntityType(new EntityDefinition(DateTimeEntity.class, "DTSTART", 1, 1));
		addEntityType(new EntityDefinition(OffsetEntity.class, "TZOFFSETTO", 1, 1));
		addEntityType(new EntityDefinition(OffsetEntity.class, "TZOFFSETFROM", 1, 1));
		addEntityType(new EntityDefinition(TextEntity.class, "RRULE", 0, 1));
	}


	public Standard(ContentLineReader reader, Integer version) throws IOException
	{
		super(reader, version);
	}


	public Standard(Integer version)
	{
		super(version.intValue());
	}


	public static void addEntityType(EntityDefinition entityDef)
	{
		entityTypes.put(entityDef.name, entityDef);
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


	public static void register()
	{
		CalendarFactory.register("STANDARD", Standard.class);
	}


	@Override
	public String getName()
	{
		return "";
	}


	@Override
	public ArrayList<String> toLines(ArrayList<String> outArr)
	{
		outArr.add("BEGIN:STANDARD");
		super.toLines(outArr);
		outArr.add("END:STANDARD");
		return outArr;
	}


	@Override
	public void writeContent(ContentWriter contentWriter) throws IOException
	{
		contentWriter.writeLine("BEGIN:STANDARD");
		super.writeContent(contentWriter);
		contentWriter.writeLine("END:STANDARD");

	}


	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(String name) throws VCardException
	{
		return getEntityType(name).entityClass;
	}


	public String getRrule()
	{
		// Stays null when the component has no RRULE or the lookup returns null.
		String retVal = null;
		List<VCardProperty> properties = getPropertiesByName("RRULE");
		if (properties != null && properties.size() > 0)
		{
			// The rule comes back as unescaped text from TextEntity and is not parsed.
			retVal = ((TextEntity) properties.iterator().next()).getText();
		}
		return retVal;
	}


	public Time getStart()
	{
		// With no DTSTART, next() throws NoSuchElementException; after the first call the Time
		// comes from the entity's cache.
		DateTimeEntity dateTimeEntity = (DateTimeEntity) getPropertiesByName("DTSTART").iterator().next();
		return dateTimeEntity.getTime();
	}


	public long getOffset()
	{
		// Takes the first TZOFFSETTO; with none, next() throws NoSuchElementException.
		OffsetEntity offsetEntity = (OffsetEntity) getPropertiesByName("TZOFFSETTO").iterator().next();
		return offsetEntity.getOffset();
	}

}
