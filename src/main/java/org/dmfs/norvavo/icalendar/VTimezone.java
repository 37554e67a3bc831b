/*
 * Describes the VTIMEZONE component and, when one is parsed from a reader, records its offsets
 * with TimezoneRegistry. Loading the class registers the STANDARD and DAYLIGHT sub-components and
 * the TZID property. The reader constructor lets the superclass parse everything and then calls
 * registerTimezone, which reads TZID, the first STANDARD and DAYLIGHT parts and the month from the
 * standard RRULE. The profile-only constructor skips that registration.
 */
package org.dmfs.norvavo.icalendar;

import android.text.format.Time;
import android.util.Log;

import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * <code>VTimezone</code> represents a VTIMEZONE component.
 * 
 */
public class VTimezone extends MimeComponent
{
	private final static Map<String, EntityDefinition> definitions = new HashMap<String, EntityDefinition>();

	// sub components and property definitions of this component
	static
	{
		Daylight.register();
		Standard.register();

		addDefinition(new EntityDefinition(TextEntity.class, "TZID", 1, 1));
	}

	public VTimezone(ContentLineReader lines, Integer profile) throws IOException
	{
		super(lines, profile);
		// Must follow super so that the TZID property and the STANDARD and DAYLIGHT components are
		// already parsed.
		registerTimezone();
	}

	public VTimezone(Integer profile)
	{
		super(profile);
	}

	/**
	 * Captures the digits after the first BYMONTH=, e.g. "BYMONTH=3,10" yields 3.
	 */
	private static final Pattern monthPattern = Pattern.compile("BYMONTH=(\\d+)");

	public static void addDefinition(EntityDefinition definition)
	{
		definitions.put(definition.name, definition);
	}

	public static void register()
	{
		norvavo.parser.CalendarFactory.register("VTIMEZONE", VTimezone.class);
	}

	private void registerTimezone()
	{
		try {
			String TZID = "";
			Iterator<VCardProperty> p = getPropertiesByName("TZID").iterator();
			if (p.hasNext())
				TZID = ((TextEntity) p.next()).getText();
			Set<MimeComponent> sc = getComponentsByClass(Standard.class);
			Set<MimeComponent> dc = getComponentsByClass(Daylight.class);
			// Takes whichever STANDARD the set yields first; with none, next() throws and the
			// outer catch logs it, so nothing is registered.
			Standard slt = (Standard) sc.iterator().next();
			long dstoffset = 0, stoffset = slt.getOffset();
			Time stdt = slt.getStart();
			String stdrrule = slt.getRrule();
			boolean has_dst = false;

			// Without a DAYLIGHT part the daylight offset stays 0 and has_dst stays false; with
			// one, equal offsets also leave has_dst false.
			if (dc != null && dc.size() > 0) {
				Daylight dlt = (Daylight) dc.iterator().next();
				dstoffset = dlt.getOffset();

				if (stoffset != dstoffset)
					// if the offsets are different we have a dst
					has_dst = true;
			}

			// at least use the month of the standard time zone
			int dststmon = stdt.month + 1;
			// The start month is Time's zero-based month plus one, so it matches BYMONTH
			// numbering; e.g. RRULE "FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU" replaces it with 10, and
			// the last argument below becomes 10 < 6, false.
			if (stdrrule != null) {
				try {
					Matcher m = monthPattern.matcher(stdrrule);
					if (m.find()) {
						dststmon = Integer.parseInt(m.group(1));
					}
				}
				catch (Exception ex2) {
					// A digit run too long for an int makes parseInt throw; the start month then
					// stands.
					Log.e("org.dmfs.norvavo.icalendar.VTimezone", "exception during parsing of '" + stdrrule + "'", ex2);
				}
			}
			// register timezone
			TimezoneRegistry.addTimezone(TZID, stoffset, dstoffset, has_dst, dststmon < 6);
			// For ids like "GMT+01:00" (length 9, colon at index 6) the same values are also filed
			// under the shorter "GMT+01".
			if (TZID.length() == 9 && TZID.charAt(6) == ':' && (TZID.startsWith("GMT+") || TZID.startsWith("GMT-"))) {
				// add short hand id
				TimezoneRegistry.addTimezone(TZID.substring(0, 6), stoffset, dstoffset, has_dst, dststmon < 6);
			}
		}
		catch (Exception ex) {
			// Any failure is logged and swallowed here, so a malformed VTIMEZONE still constructs,
			// only without registration.
			Log.e("org.dmfs.norvavo.icalendar.VTimezone", "error during Timezone evaluation ", ex);
			ex.printStackTrace();
		}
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
		out.add("BEGIN:VTIMEZONE");
		super.toLines(out);
		out.add("END:VTIMEZONE");
		return out;
	}

	@Override
	public void writeContent(ContentWriter out) throws IOException
	{
		out.writeLine("BEGIN:VTIMEZONE");
		super.writeContent(out);
		out.writeLine("END:VTIMEZONE");
	}

	@Override
	protected Class<? extends VCalendarEntity> getPropertyClass(String lowerCase) throws VCardException
	{
		return findDefinition(lowerCase).entityClass;
	}

}
