/*
 * Describes the VFREEBUSY component: register() makes it known to CalendarFactory under
 * "VFREEBUSY", property names are resolved against the class's own static definitions map, and
 * output wraps the superclass content in BEGIN:VFREEBUSY and END:VFREEBUSY.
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

public class VFreebusy extends MimeComponent
{
	private static final Map<String, EntityDefinition> definitions = new HashMap<String, EntityDefinition>();
	
	public VFreebusy(ContentLineReader lines, Integer profile) throws IOException {
		super(lines, profile);
	}
	
	public VFreebusy(Integer profile) {
		super(profile);
	}


	public static void register()
	{
		norvavo.parser.CalendarFactory.register("VFREEBUSY", VFreebusy.class);
	}

	/**
	 * Throws VCardException for any name not in the map, which getPropertyClass passes on to its
	 * caller.
	 */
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
		// The begin and end markers bracket the superclass lines; the caller's list is filled and
		// returned.
		out.add("BEGIN:VFREEBUSY");
		super.toLines(out);
		out.add("END:VFREEBUSY");
		return out;
	}
	
	@Override
	public void writeContent(ContentWriter out) throws IOException {
		out.writeLine("BEGIN:VFREEBUSY");
		super.writeContent(out);
		out.writeLine("END:VFREEBUSY");
	}

	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(
			String lowerCase) throws VCardException {
		return findDefinition(lowerCase).entityClass;
	}

}
