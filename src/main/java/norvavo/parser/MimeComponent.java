/*
 * Holds a parsed component as an ordered list of properties and nested components, with extra
 * indexes by uppercased property name and by exact runtime class. parse pulls content lines from a
 * ContentLineReader until an END line, hands BEGIN lines to CalendarFactory to build nested
 * components, and builds properties by reflection from a static name-to-class registry. The add,
 * insert and remove methods keep the ordered lists and the indexes in step, so changes should go
 * through them rather than through the protected collections. toLines, toString and writeContent
 * emit properties first, then subcomponents recursively.
 */
package norvavo.parser;

import android.text.TextUtils;
import android.util.Log;

import norvavo.parser.exceptions.ICalParseException;
import norvavo.parser.exceptions.VCardException;
import norvavo.parser.exceptions.VCardParseException;

import org.dmfs.utils.BitFlags;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MimeComponent
{
	protected final ArrayList<VCardProperty> properties = new ArrayList<VCardProperty>();
	/**
	 * Keys are uppercased names, so lookups through getPropertiesByName must use uppercase names;
	 * each list keeps insertion order.
	 */
	protected final Map<String, List<VCardProperty>> propertiesByName = new HashMap<String, List<VCardProperty>>();

	/**
	 * Keyed by exact runtime class; the sets lose order and merge properties that are equal.
	 */
	protected final Map<Class<? extends VCardProperty>, Set<VCardProperty>> propertiesByClass = new HashMap<Class<? extends VCardProperty>, Set<VCardProperty>>();
	/**
	 * Lookups are case-sensitive on the name as read from the content line.
	 */
	private final static Map<String, Class<? extends VCardProperty>> propertyClasses;

	protected final ArrayList<MimeComponent> components = new ArrayList<MimeComponent>();
	protected final Map<String, Set<MimeComponent>> componentsByName = new HashMap<String, Set<MimeComponent>>();

	protected final Map<Class<? extends MimeComponent>, Set<MimeComponent>> componentsByClass = new HashMap<Class<? extends MimeComponent>, Set<MimeComponent>>();
	protected final int flags;


	public MimeComponent(int flags)
	{
		this.flags = flags;
	}


	/**
	 * parse runs inside this constructor, before any subclass field initializers, so overridden
	 * hooks such as getPropertyClass must not depend on subclass fields.
	 */
	public MimeComponent(ContentLineReader reader, int flags) throws IOException
	{
		this.flags = flags;
		parse(reader);
	}


	static
	{
		propertyClasses = new HashMap<String, Class<? extends VCardProperty>>();
	}


	public abstract String getName();


	/**
	 * Appends each property folded at 76 characters, then recurses into subcomponents on the same
	 * list, and returns that list.
	 */
	public ArrayList<String> toLines(ArrayList<String> component)
	{
		for (VCardProperty property : properties)
		{
			component.add(ContentLine.fold(property.toString(), 76));
		}
		for (MimeComponent subcomponent : components)
		{
			subcomponent.toLines(component);
		}
		return component;
	}


	/**
	 * Returns the live indexed list, so changes made to it bypass the other indexes; an unknown
	 * name gives a fresh empty list, never null.
	 */
	public List<VCardProperty> getPropertiesByName(String propertyName)
	{
		List<VCardProperty> properties = propertiesByName.get(propertyName);

		if (properties == null)
		{
			return new ArrayList<VCardProperty>();
		}
		return properties;
	}


	/**
	 * Matches the exact class only, and returns null when no component of that class was added.
	 */
	public Set<MimeComponent> getComponentsByClass(Class<? extends MimeComponent> componentClass)
	{
		return componentsByClass.get(componentClass);
	}


	public void writeContent(ContentWriter writer) throws IOException
	{
		for (VCardProperty property : properties)
		{
			property.writeContent(writer);
		}
		for (MimeComponent component : components)
		{
			component.writeContent(writer);
		}
	}


	/**
	 * A null property is ignored. The property goes into all three collections; removeProperty
	 * relies on the same uppercased name key to find it again.
	 */
	public void addProperty(VCardProperty property)
	{
		if (property != null)
		{
			String name = property.getName().toUpperCase();

			properties.add(property);

			List<VCardProperty> propertyList = propertiesByName.get(name);
			if (propertyList == null)
			{
				propertyList = new ArrayList<VCardProperty>();
				propertiesByName.put(name, propertyList);
			}
			propertyList.add(property);
			Set<VCardProperty> classSet = propertiesByClass.get(property.getClass());
			if (classSet == null)
			{
				classSet = new HashSet<VCardProperty>();
				propertiesByClass.put(property.getClass(), classSet);
			}
			classSet.add(property);
		}
	}


	public void addComponent(MimeComponent component) throws ICalParseException
	{
		if (component != null)
		{
			components.add(component);

			Set<MimeComponent> componentSet = componentsByClass.get(component.getClass());
			if (componentSet == null)
			{
				componentSet = new HashSet<MimeComponent>();
				componentsByClass.put(component.getClass(), componentSet);
			}
			componentSet.add(component);
		}
	}


	/**
	 * Loops until END or end of stream, and BEGIN and END match in any letter case. Lines that
	 * fail to parse are logged and skipped, and failures to create a subcomponent or property are
	 * printed while parsing continues with the next line.
	 */
	protected void parse(ContentLineReader reader) throws IOException
	{
		String contentLine = reader.readContentLine();
		while (contentLine != null)
		{
			ContentLine line;
			try
			{
				line = new ContentLine(contentLine, flags);
			}
			catch (VCardParseException e)
			{
				Log.v("org.dmfs.norvavo.Profile", "skipping invalid content line: \"" + contentLine + "\" " + e.getMessage());

				contentLine = reader.readContentLine();
				continue;
			}

			if ("END".equals(line.getName().toUpperCase()))
			{
				break;
			}
			else if ("BEGIN".equals(line.getName().toUpperCase()))
			{
				try
				{
					// The factory is handed this same reader and flags, so any lines it reads are
					// consumed from the shared stream before this loop continues.
					addComponent(CalendarFactory.create(line, reader, flags));
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (ICalParseException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					addProperty(createProperty(line));
				}
				catch (VCardException e)
				{
					e.printStackTrace();
				}
			}
			contentLine = reader.readContentLine();
		}
	}


	public void write(OutputStream out) throws IOException
	{
		ContentLineWriter writer = new ContentLineWriter(out, 77);
		writeContent(writer);
	}


	/**
	 * Throws when the name is not registered; createProperty turns that into a generic property if
	 * flag 16 is set.
	 */
	protected Class<? extends VCardProperty> getPropertyClass(String propertyName) throws VCardException
	{
		Class<? extends VCardProperty> propertyClass = propertyClasses.get(propertyName);

		if (propertyClass != null && VCardProperty.class.isAssignableFrom(propertyClass))
		{
			return propertyClass;
		}
		throw new VCardException("\"" + propertyName + "\" not applicable for current profile");
	}


	public ArrayList<VCardProperty> getProperties()
	{
		return properties;
	}


	/**
	 * Builds the property through a public constructor taking a ContentLine; each reflection
	 * failure is printed and rethrown as a VCardException naming the property.
	 */
	protected VCardProperty createProperty(ContentLine contentLine) throws VCardException
	{
		String name = contentLine.getName();
		Class<? extends VCardProperty> propertyClass;

		try
		{
			propertyClass = getPropertyClass(name);
		}
		catch (VCardException exception)
		{
			// properties without a registered class are only accepted if flag 16 is set
			if (!BitFlags.hasFlag(flags, 16))
			{
				throw exception;
			}
			return new VCardProperty(contentLine);
		}

		try
		{
			Constructor<? extends VCardProperty> c = propertyClass.getConstructor(ContentLine.class);
			return c.newInstance(contentLine);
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
			throw new VCardException("could not instantiate \"" + name + "\"");
		}
	}


	@Override
	public String toString()
	{
		// The trailing empty element makes the joined text end with CRLF, e.g. two lines A and B
		// give A CRLF B CRLF.
		ArrayList<String> component = new ArrayList<String>();
		toLines(component);
		component.add("");
		return TextUtils.join("\r\n", component);
	}


	/**
	 * Like addComponent, but places the component first, so it is written before the existing
	 * subcomponents.
	 */
	public void insertComponent(MimeComponent imipComponent)
	{
		if (imipComponent != null)
		{
			components.add(0, imipComponent);
			Set<MimeComponent> componentSet;
			componentSet = componentsByClass.get(imipComponent.getClass());
			if (componentSet == null)
			{
				componentSet = new HashSet<MimeComponent>();
				componentsByClass.put(imipComponent.getClass(), componentSet);
			}
			componentSet.add(imipComponent);
		}
	}


	public VCardProperty getFirstProperty(String name)
	{
		List<VCardProperty> properties = getPropertiesByName(name);

		if (properties == null || properties.size() == 0)
		{
			return null;
		}
		return properties.get(0);
	}


	/**
	 * Removes every property with the same uppercased name before adding, leaving only this one
	 * under that name.
	 */
	public void replaceProperty(VCardProperty replace)
	{
		removePropertiesByName(replace.getName().toUpperCase());
		addProperty(replace);
	}


	public void removeComponent(MimeComponent component)
	{
		if (component != null)
		{
			components.remove(component);

			Set<MimeComponent> componentSet = componentsByClass.get(component.getClass());
			if (componentSet != null)
			{
				componentSet.remove(component);
			}
		}
	}


	/**
	 * Copies the matches into a set first, because removeProperty modifies the live list being
	 * iterated.
	 */
	public void removePropertiesByName(String name)
	{
		Set<VCardProperty> properties = new HashSet<VCardProperty>(getPropertiesByName(name));

		for (VCardProperty property : properties)
		{
			removeProperty(property);
		}
	}


	/**
	 * Removes the first equal entry from the ordered list and from the name list, and removes the
	 * property from its class set.
	 */
	public void removeProperty(VCardProperty property)
	{
		if (property != null)
		{
			String propertyName = property.getName().toUpperCase();

			properties.remove(property);

			List<VCardProperty> classProperties = propertiesByName.get(propertyName);

			if (classProperties != null)
			{
				classProperties.remove(property);
			}

			Set<VCardProperty> typeProperties = propertiesByClass.get(property.getClass());
			if (typeProperties != null)
			{
				typeProperties.remove(property);
			}
		}
	}
}
