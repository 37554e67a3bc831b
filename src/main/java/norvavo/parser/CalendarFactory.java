package norvavo.parser;

import norvavo.parser.exceptions.ICalParseException;
import norvavo.parser.exceptions.VCardParseException;

import org.dmfs.utils.BitFlags;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds components by name. Each component class registers itself with the name of its BEGIN line and needs an <code>(Integer flags)</code>
 * constructor for new components and a <code>(ContentLineReader, Integer flags)</code> constructor for parsing.
 * <p>
 * Flag 64 skips any lines before the first BEGIN line; without it only empty lines may precede it. The flags are handed on to the components.
 */
public final class CalendarFactory
{
	private final static Map<String, Class<? extends MimeComponent>> components = new HashMap<String, Class<? extends MimeComponent>>();


	private CalendarFactory()
	{
	}


	/**
	 * A later registration of the same name replaces the earlier one.
	 */
	public static void register(String name, Class<? extends MimeComponent> componentClass)
	{
		synchronized (components)
		{
			components.put(name.toUpperCase(Locale.US), componentClass);
		}
	}


	private static Class<? extends MimeComponent> componentClass(String name) throws ICalParseException
	{
		Class<? extends MimeComponent> componentClass;
		synchronized (components)
		{
			componentClass = components.get(name.toUpperCase(Locale.US));
		}
		if (componentClass == null)
		{
			throw new ICalParseException("unknown component \"" + name + "\"");
		}
		return componentClass;
	}


	/**
	 * Creates a new empty component.
	 * 
	 * @throws ICalParseException
	 *             if no component of that name is registered.
	 * @throws InstantiationException
	 *             if the component can not be created.
	 */
	public static MimeComponent create(String name, int flags) throws ICalParseException, InstantiationException
	{
		try
		{
			return componentClass(name).getConstructor(Integer.class).newInstance(Integer.valueOf(flags));
		}
		catch (NoSuchMethodException e)
		{
			throw instantiationException(name, e);
		}
		catch (IllegalAccessException e)
		{
			throw instantiationException(name, e);
		}
		catch (InvocationTargetException e)
		{
			throw instantiationException(name, e.getCause());
		}
	}


	/**
	 * Reads the next component from the reader.
	 * 
	 * @return the component, or <code>null</code> at the end of the stream.
	 * @throws VCardParseException
	 *             if the input does not start with a BEGIN line or holds an unknown component.
	 * @throws InstantiationException
	 *             if the component can not be created.
	 */
	public static MimeComponent create(ContentLineReader reader, int flags) throws IOException, InstantiationException, VCardParseException
	{
		String line;
		while ((line = reader.readContentLine()) != null)
		{
			if (line.trim().length() == 0)
			{
				continue;
			}
			ContentLine begin;
			try
			{
				begin = new ContentLine(line, flags);
			}
			catch (VCardParseException e)
			{
				if (BitFlags.hasFlag(flags, 64))
				{
					continue;
				}
				throw e;
			}
			if ("BEGIN".equalsIgnoreCase(begin.getName()))
			{
				try
				{
					return create(begin, reader, flags);
				}
				catch (IllegalAccessException e)
				{
					throw instantiationException(begin.getValue(), e);
				}
			}
			if (!BitFlags.hasFlag(flags, 64))
			{
				throw new VCardParseException("expected BEGIN, found \"" + line + "\"");
			}
		}
		return null;
	}


	/**
	 * Reads the component that the given BEGIN line opens, up to and including its END line. An unknown component is skipped before the exception
	 * is thrown, so the reader stays at the end of it.
	 * 
	 * @throws ICalParseException
	 *             if no component of that name is registered.
	 */
	public static MimeComponent create(ContentLine begin, ContentLineReader reader, int flags) throws InstantiationException, IllegalAccessException,
		ICalParseException, IOException
	{
		String name = begin.getValue().trim();
		Class<? extends MimeComponent> componentClass;
		try
		{
			componentClass = componentClass(name);
		}
		catch (ICalParseException e)
		{
			skip(reader, name);
			throw e;
		}

		try
		{
			return componentClass.getConstructor(ContentLineReader.class, Integer.class).newInstance(reader, Integer.valueOf(flags));
		}
		catch (NoSuchMethodException e)
		{
			throw instantiationException(name, e);
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof IOException)
			{
				throw (IOException) e.getCause();
			}
			throw instantiationException(name, e.getCause());
		}
	}


	/**
	 * Reads up to the END line of the named component, skipping nested components of the same name.
	 */
	private static void skip(ContentLineReader reader, String name) throws IOException
	{
		int depth = 1;
		String line;
		while (depth > 0 && (line = reader.readContentLine()) != null)
		{
			int colon = line.indexOf(':');
			if (colon > 0 && name.equalsIgnoreCase(line.substring(colon + 1).trim()))
			{
				String key = line.substring(0, colon).trim();
				if ("END".equalsIgnoreCase(key))
				{
					--depth;
				}
				else if ("BEGIN".equalsIgnoreCase(key))
				{
					++depth;
				}
			}
		}
	}


	private static InstantiationException instantiationException(String name, Throwable cause)
	{
		InstantiationException e = new InstantiationException("could not instantiate component \"" + name + "\"");
		e.initCause(cause);
		return e;
	}
}
