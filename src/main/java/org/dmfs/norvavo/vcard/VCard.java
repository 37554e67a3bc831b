/*
 * Models a vCard as a MIME component whose properties are typed entities chosen by name from a
 * static registry. The static block maps each supported property name to an entity class and, for
 * some, a TypeMapper. createEntity builds a new entity by reflection from a value, and
 * createProperty does the same for a parsed content line. Unknown names fail with VCardException
 * unless flag value 16 is set, in which case the line is kept as a plain VCardProperty. Before
 * writing, addMissingProperties fills in VERSION, PRODID, FN and N if absent, and the output is
 * wrapped in BEGIN:VCARD and END:VCARD.
 */
package org.dmfs.norvavo.vcard;

import android.util.Log;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLine;
import norvavo.parser.ContentLineReader;
import norvavo.parser.ContentWriter;
import norvavo.parser.MimeComponent;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.ICalParseException;
import norvavo.parser.exceptions.VCardException;
import org.dmfs.utils.BitFlags;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VCard extends MimeComponent
{
	/**
	 * Keyed by the exact property name, so lookups are case-sensitive; registering a name again
	 * replaces the earlier entry.
	 */
	private static final Map<String, PropertyType> registry = new HashMap<String, PropertyType>();

	/**
	 * Each mapper instance is shared by every property naming it, across all cards.
	 */
	private static final TypeMapper emailTypes = new PhoneEmailTypes();
	private static final TypeMapper imTypes = new ImTypes();
	private static final TypeMapper telTypes = new TelephoneTypeMapper();
	private static final TypeMapper urlTypes = new UrlTypeMapper();
	private static final TypeMapper addressTypes = new AddressTypeMapper();
	private static final TypeMapper relatedNamesTypes = new RelationTypes();

	private String profile;

	static
	{
		register(new PropertyType(TextEntity.class, "EMAIL", emailTypes));
		register(new PropertyType(TextEntity.class, "FN", 1, 1));
		register(new PropertyType(TextEntity.class, "PRODID", 0, 1));
		register(new PropertyType(TextEntity.class, "NICKNAME"));
		register(new PropertyType(TextEntity.class, "NOTE"));
		register(new PropertyType(TextEntity.class, "ROLE"));
		register(new PropertyType(TextEntity.class, "TEL", telTypes));
		register(new PropertyType(TextEntity.class, "TITLE"));
		register(new PropertyType(TextEntity.class, "UID"));
		register(new PropertyType(TextEntity.class, "REV"));
		register(new PropertyType(TextEntity.class, "URL", urlTypes));
		register(new PropertyType(TextEntity.class, "VERSION", 1, 1));
		// IM
		register(new PropertyType(TextEntity.class, "X-AIM", imTypes));
		register(new PropertyType(TextEntity.class, "X-JABBER", imTypes));
		register(new PropertyType(TextEntity.class, "X-ICQ", imTypes));
		register(new PropertyType(TextEntity.class, "X-MSN", imTypes));
		register(new PropertyType(TextEntity.class, "X-SKYPE", imTypes));
		register(new PropertyType(TextEntity.class, "X-SKYPE-USERNAME", imTypes));
		register(new PropertyType(TextEntity.class, "X-TWITTER", imTypes));
		register(new PropertyType(TextEntity.class, "X-QQ", imTypes));
		register(new PropertyType(TextEntity.class, "X-YAHOO", imTypes));
		register(new PropertyType(TextEntity.class, "X-GROUPWISE", imTypes));
		register(new PropertyType(TextEntity.class, "X-GADUGADU", imTypes));
		register(new PropertyType(TextEntity.class, "IMPP", imTypes));
		// X-Phonetic
		register(new PropertyType(TextEntity.class, "X-PHONETIC-FIRST-NAME"));
		register(new PropertyType(TextEntity.class, "X-PHONETIC-MIDDLE-NAME"));
		register(new PropertyType(TextEntity.class, "X-PHONETIC-LAST-NAME"));
		// X-Group
		register(new PropertyType(TextEntity.class, "KIND", 0, 1));
		register(new PropertyType(TextEntity.class, "MEMBER"));
		// X-Other
		register(new PropertyType(TextEntity.class, "X-MS-TEL"));
		register(new PropertyType(TextEntity.class, "X-ABSHOWAS", 0, 1));
		register(new PropertyType(TextEntity.class, "X-ABLABEL"));
		register(new PropertyType(TextEntity.class, "X-ABRELATEDNAMES", relatedNamesTypes));
		register(new PropertyType(TextEntity.class, "X-ADDRESSBOOKSERVER-KIND", 0, 1));
		register(new PropertyType(TextEntity.class, "X-ADDRESSBOOKSERVER-MEMBER"));

		// assign structured entity types
		register(new PropertyType(StructuredTextEntity.class, "N", 1, 1));
		register(new PropertyType(StructuredTextEntity.class, "ADR", addressTypes));
		register(new PropertyType(StructuredTextEntity.class, "ORG"));

		// assign multi text entity types
		register(new PropertyType(TextListEntity.class, "CATEGORIES"));

		// assign date and photo entity types
		register(new PropertyType(DateEntity.class, "BDAY", 0, 1));
		register(new PropertyType(DateEntity.class, "X-ANNIVERSARY", 0, 1));
		register(new PropertyType(DateEntity.class, "ANNIVERSARY", 0, 1));
		register(new PropertyType(DateEntity.class, "X-ABDATE"));
		// PHOTO has no type mapper; PhotoEntity sets itself as the line's parameter mapper in its
		// own constructor.
		register(new PropertyType(PhotoEntity.class, "PHOTO"));
	}

	public VCard(ContentLineReader reader, Integer flags) throws IOException
	{
		super(reader, flags);
	}

	public VCard(Integer flags) throws VCardException {
		super(flags);
		// A new card starts with VERSION 3.0 and a PRODID, so addMissingProperties finds both
		// present.
		addProperty(createEntity("", "VERSION", "3.0"));
		addProperty(createEntity("", "PRODID", "-//dmfs.org//norvavo.vcard//EN"));
	}

	public static VCardEntity createEntity(String group, String name, Object value) throws VCardException {

		PropertyType type = lookupEntityType(name);

		VCardEntity result;

		try {
			// The constructor is chosen by value.getClass(), so the runtime class must match a
			// declared parameter type exactly. For example, a String[] for N picks the components
			// constructor and a String for FN the text one. A subclass such as java.sql.Date for
			// BDAY finds no constructor and ends in NoSuchMethodException. A null value throws
			// NullPointerException from getClass(), and an unregistered name throws VCardException
			// from lookupEntityType first.
			result = type.entityClass.getConstructor(String.class, String.class, TypeMapper.class, value.getClass()).newInstance(group, name, type.mapper, value);
		}
		catch (SecurityException e) {
			e.printStackTrace();
			// Every reflection failure becomes one VCardException with the original as its cause;
			// initCause returns Throwable, hence the cast.
			throw (VCardException) new VCardException("could not instantiate \"" + name + "\"").initCause(e);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw (VCardException) new VCardException("could not instantiate \"" + name + "\"").initCause(e);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw (VCardException) new VCardException("could not instantiate \"" + name + "\"").initCause(e);
		}
		catch (InstantiationException e) {
			e.printStackTrace();
			throw (VCardException) new VCardException("could not instantiate \"" + name + "\"").initCause(e);
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
			throw (VCardException) new VCardException("could not instantiate \"" + name + "\"").initCause(e);
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
			throw (VCardException) new VCardException("could not instantiate \"" + name + "\"").initCause(e);
		}

		return result;
	}

	public static void register(PropertyType type) {
		registry.put(type.name, type);
	}

	public static void registerVCard() {
		CalendarFactory.register("VCARD", VCard.class);
	}

	private static PropertyType lookupEntityType(String name) throws VCardException {
		PropertyType type = registry.get(name);
		if (type != null) {
			return type;
		}
		else {
			throw new VCardException("\"" + name + "\" not applicable for current profile");
		}
	}

	@Override
	protected VCardProperty createProperty(ContentLine line) throws VCardException
	{
		String name = line.getName();
		PropertyType type;
		try {
			type = lookupEntityType(name);
		}
		catch (VCardException e) {
			// unknown property, accept it only if the flags allow it
			if (BitFlags.hasFlag(flags, 16)) {
				return new VCardProperty(line);
			}
			else {
				throw e;
			}
		}

		try {
			// Every entity class registered above declares a public (ContentLine, TypeMapper)
			// constructor for parsed lines.
			return type.entityClass.getConstructor(ContentLine.class, TypeMapper.class).newInstance(line, type.mapper);
		}
		catch (SecurityException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (InstantiationException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
	}

	@Override
	public String getName() {
		return "text/vcard; charset=utf-8";
	}

	@Override
	public ArrayList<String> toLines(ArrayList<String> result)
	{
		// Unlike writeContent, toLines does not call addMissingProperties, so its output can lack
		// VERSION, PRODID, FN or N.
		result.add("BEGIN:VCARD");

		super.toLines(result);

		result.add("END:VCARD");
		return result;
	}

	@Override
	public void writeContent(ContentWriter writer) throws IOException {
		// This runs before BEGIN:VCARD is written, so the added properties land inside the card.
		// They also stay on the card object after writing.
		addMissingProperties();

		writer.writeLine("BEGIN:VCARD");
		super.writeContent(writer);
		writer.writeLine("END:VCARD");
	}

	@Override
	public void addComponent(MimeComponent component) throws ICalParseException {
		// Any nested component is rejected during parsing.
		throw new ICalParseException("vcard does not allow components");
	}

	@Override
	protected Class< ? extends VCardEntity> getPropertyClass(String name) throws VCardException {
		// An unknown name throws VCardException rather than returning null.
		return lookupEntityType(name).entityClass;
	}

	public void addMissingProperties()
	{
		try {
			// FN is added as empty text and N as a single empty component.
			if (this.getPropertiesByName("VERSION").size() == 0)
			{
				Log.w("org.dmfs.norvavo.vcard.VCard", "add missing VERSION");
				addProperty(createEntity("", "VERSION", "3.0"));
			}

			if (this.getPropertiesByName("PRODID").size() == 0)
			{
				Log.w("org.dmfs.norvavo.vcard.VCard", "add missing PRODID");
				addProperty(createEntity("", "PRODID", "-//dmfs.org//norvavo.vcard//EN"));
			}

			if (this.getPropertiesByName("FN").size() == 0)
			{
				Log.w("org.dmfs.norvavo.vcard.VCard", "add missing FN");
				addProperty(createEntity("", "FN", ""));
			}

			if (this.getPropertiesByName("N").size() == 0)
			{
				Log.w("org.dmfs.norvavo.vcard.VCard", "add missing N");
				addProperty(createEntity("", "N", new String[] {""}));
			}
		}
		catch (VCardException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a property to the card.
	 */
	public void addEntity(VCardProperty entity) {
		addProperty(entity);
	}

	/**
	 * Removes a property from the card.
	 */
	public void removeEntity(VCardProperty entity) {
		removeProperty(entity);
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
}
