package norvavo.parser;

import android.text.TextUtils;

import norvavo.parser.exceptions.ICalFormatException;
import norvavo.parser.exceptions.ValidationException;
import norvavo.parser.exceptions.VCardParseException;

import org.dmfs.utils.BitFlags;
import org.dmfs.utils.DecodingException;
import org.dmfs.utils.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One logical content line of the form <code>group.NAME;PARAM=value,"quoted value";BARE:value</code> (RFC 5545, RFC 6350, vCard 2.1 and 3.0).
 * <p>
 * Parameter names are case-insensitive and kept in upper case. Bare parameter values (vCard 2.1, e.g. "TEL;HOME;VOICE:") are kept apart until a
 * {@link ParameterMapper} names their parameter; encodings are known without one.
 * <p>
 * Flags of the parsing constructor: 4 turns the property name into upper case. The flags are handed on to {@link QuotedPrintable#decode(String, int)}
 * by {@link #validate()}, which decodes quoted-printable values only if flag 1 is set (1 also accepts lower case hex digits, 2 keeps invalid escape
 * sequences, 8 accepts long lines).
 */
public class ContentLine
{
	private String group;
	private String name;
	private String value;
	private final int flags;

	/**
	 * The parameters by upper case name, in the order they were added.
	 */
	private final Map<String, Set<String>> parameters = new LinkedHashMap<String, Set<String>>();

	/**
	 * Bare parameter values whose parameter is not known yet.
	 */
	private final List<String> bareValues = new ArrayList<String>();

	/**
	 * Supplies parameters this line does not carry, if the owning property provides any.
	 */
	private ParameterProvider provider;

	/**
	 * Names the parameter of bare values, if set.
	 */
	private ParameterMapper mapper;


	/**
	 * Creates an empty line for a new property. A <code>null</code> or empty group writes no group.
	 */
	public ContentLine(String group, String name)
	{
		this.group = group;
		this.name = name;
		this.value = "";
		this.flags = 0;
	}


	/**
	 * Parses one unfolded content line.
	 * 
	 * @throws VCardParseException
	 *             if the line has no name, an invalid name or no ':' before the value.
	 */
	public ContentLine(String line, int flags) throws VCardParseException
	{
		this.flags = flags;
		int len = line.length();
		int pos = scanToken(line, 0);
		String fullName = line.substring(0, pos);
		int dot = fullName.indexOf('.');
		group = dot < 0 ? "" : fullName.substring(0, dot);
		name = fullName.substring(dot + 1);
		if (!isToken(name) || dot >= 0 && !isToken(group))
		{
			throw new VCardParseException("invalid property name \"" + fullName + "\"");
		}
		if (BitFlags.hasFlag(flags, 4))
		{
			name = name.toUpperCase(Locale.US);
		}

		while (pos < len && line.charAt(pos) == ';')
		{
			int start = pos + 1;
			pos = scanToken(line, start);
			String parameter = line.substring(start, pos);
			if (pos < len && line.charAt(pos) == '=')
			{
				if (!isToken(parameter))
				{
					throw new VCardParseException("invalid parameter name \"" + parameter + "\"");
				}
				do
				{
					start = ++pos;
					if (pos < len && line.charAt(pos) == '"')
					{
						pos = line.indexOf('"', start + 1);
						if (pos < 0)
						{
							throw new VCardParseException("unterminated quoted parameter value in \"" + line + "\"");
						}
						addValue(parameter, line.substring(start + 1, pos));
						++pos;
					}
					else
					{
						while (pos < len && ";:,".indexOf(line.charAt(pos)) < 0)
						{
							++pos;
						}
						addValue(parameter, line.substring(start, pos));
					}
				} while (pos < len && line.charAt(pos) == ',');
			}
			else
			{
				addBareValue(parameter);
			}
		}

		if (pos >= len || line.charAt(pos) != ':')
		{
			throw new VCardParseException("missing ':' in content line \"" + line + "\"");
		}
		value = line.substring(pos + 1);
	}


	/**
	 * Returns the position of the first ';', ':', ',' or '=' at or after start, or the length of the line.
	 */
	private static int scanToken(String line, int start)
	{
		int pos = start;
		int len = line.length();
		while (pos < len && ";:,=".indexOf(line.charAt(pos)) < 0)
		{
			++pos;
		}
		return pos;
	}


	/**
	 * Whether s is a valid name: letters, digits, '-' and '_'.
	 */
	private static boolean isToken(String s)
	{
		if (s.length() == 0)
		{
			return false;
		}
		for (int i = 0, len = s.length(); i < len; ++i)
		{
			char c = s.charAt(i);
			if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '_'))
			{
				return false;
			}
		}
		return true;
	}


	private void addValue(String parameter, String value)
	{
		String key = parameter.toUpperCase(Locale.US);
		Set<String> values = parameters.get(key);
		if (values == null)
		{
			values = new LinkedHashSet<String>();
			parameters.put(key, values);
		}
		values.add(value);
	}


	/**
	 * Encodings are known by their value. Other bare values go to the parameter the mapper names, if any.
	 */
	private void addBareValue(String value)
	{
		String upper = value.toUpperCase(Locale.US);
		if ("QUOTED-PRINTABLE".equals(upper) || "BASE64".equals(upper) || "B".equals(upper) || "8BIT".equals(upper) || "7BIT".equals(upper))
		{
			addValue("ENCODING", value);
			return;
		}
		String parameter = mapper == null ? null : mapper.parameterName(value);
		if (parameter != null)
		{
			addValue(parameter, value);
		}
		else
		{
			bareValues.add(value);
		}
	}

	/**
	 * Sets the mapper for bare parameter values and resolves the bare values seen so far.
	 */
	public void setParameterMapper(ParameterMapper mapper)
	{
		this.mapper = mapper;
		List<String> bare = new ArrayList<String>(bareValues);
		bareValues.clear();
		for (String value : bare)
		{
			addBareValue(value);
		}
	}


	/**
	 * Links the line to the property that owns it. If the property is a {@link ParameterProvider}, it supplies the parameters the line does not carry.
	 */
	public void setEntity(VCardProperty entity)
	{
		provider = entity instanceof ParameterProvider ? (ParameterProvider) entity : null;
	}


	public String getGroup()
	{
		return group;
	}


	public String getName()
	{
		return name;
	}


	/**
	 * Returns the value as written, with its escaping.
	 */
	public String getValue()
	{
		return value;
	}


	public void setValue(String value)
	{
		this.value = value;
	}


	/**
	 * Returns the value as a URI, or <code>null</code> if the value is empty.
	 */
	public String getUriValue()
	{
		String uri = value == null ? "" : value.trim();
		return uri.length() == 0 ? null : uri;
	}


	/**
	 * Stores the data as base64 text with ENCODING=b.
	 */
	public void setBinaryValue(byte[] data)
	{
		value = Base64.getEncoder().encodeToString(data);
		Set<String> encoding = new LinkedHashSet<String>();
		encoding.add("b");
		parameters.put("ENCODING", encoding);
	}


	/**
	 * Decodes the base64 value, or the data of a base64 data URI (vCard 4.0, as in "data:image/jpeg;base64,..."), or returns <code>null</code> if
	 * the value is no base64 text.
	 */
	public byte[] getBinaryValue()
	{
		try
		{
			if (value.startsWith("data:"))
			{
				int comma = value.indexOf(',');
				return comma > 0 && value.substring(0, comma).endsWith(";base64") ? Base64.getMimeDecoder().decode(value.substring(comma + 1)) : null;
			}
			return Base64.getDecoder().decode(value.replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}


	/**
	 * Returns the values of the parameter joined by ',', else the value the owning property provides, else <code>null</code>.
	 */
	public String getParameter(String name)
	{
		Set<String> values = parameters.get(name.toUpperCase(Locale.US));
		if (values != null)
		{
			return TextUtils.join(",", values);
		}
		return provider == null ? null : provider.getParameter(name);
	}


	/**
	 * Returns the live set of the parameter's values, or a new empty set if the line lacks the parameter.
	 */
	public Set<String> getParameterValues(String name)
	{
		Set<String> values = parameters.get(name.toUpperCase(Locale.US));
		return values == null ? new LinkedHashSet<String>() : values;
	}


	public boolean hasParameter(String name)
	{
		return parameters.containsKey(name.toUpperCase(Locale.US));
	}


	/**
	 * Whether one of the parameter's values equals value, ignoring case.
	 */
	public boolean matchesParameter(String name, String value)
	{
		for (String v : getParameterValues(name))
		{
			if (v.equalsIgnoreCase(value))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Replaces the values of the parameter by the single value.
	 * 
	 * @throws ICalFormatException
	 *             if name or value can not be written in a content line.
	 */
	public void setParameter(String name, String value) throws ICalFormatException
	{
		checkParameter(name, value);
		Set<String> values = new LinkedHashSet<String>();
		values.add(value);
		parameters.put(name.toUpperCase(Locale.US), values);
	}


	/**
	 * Replaces the values of the parameter. An empty set removes the parameter.
	 * 
	 * @throws ICalFormatException
	 *             if name or a value can not be written in a content line.
	 */
	public void setParameter(String name, Set<String> values) throws ICalFormatException
	{
		for (String value : values)
		{
			checkParameter(name, value);
		}
		if (values.isEmpty())
		{
			removeParameter(name);
		}
		else
		{
			parameters.put(name.toUpperCase(Locale.US), new LinkedHashSet<String>(values));
		}
	}


	/**
	 * Adds a value to the parameter's values.
	 * 
	 * @throws ICalFormatException
	 *             if name or value can not be written in a content line.
	 */
	public void addParameter(String name, String value) throws ICalFormatException
	{
		checkParameter(name, value);
		addValue(name, value);
	}


	public void removeParameter(String name)
	{
		parameters.remove(name.toUpperCase(Locale.US));
	}


	/**
	 * A parameter value can hold anything but control characters and '"'.
	 */
	private static void checkParameter(String name, String value) throws ICalFormatException
	{
		if (name == null || !isToken(name))
		{
			throw new ICalFormatException("invalid parameter name \"" + name + "\"");
		}
		if (value == null)
		{
			throw new ICalFormatException("missing value of parameter " + name);
		}
		for (int i = 0, len = value.length(); i < len; ++i)
		{
			char c = value.charAt(i);
			if (c == '"' || c < ' ' && c != '\t' || c == 127)
			{
				throw new ICalFormatException("invalid value of parameter " + name + ": \"" + value + "\"");
			}
		}
	}


	/**
	 * Decodes a quoted-printable value (ENCODING=QUOTED-PRINTABLE in the CHARSET given, UTF-8 by default) into escaped text, and drops both
	 * parameters. Line breaks in the decoded text are escaped as "\n".
	 * 
	 * @throws ValidationException
	 *             if the encoding is unknown, the charset is not supported or quoted-printable is not enabled by flag 1.
	 * @throws DecodingException
	 *             if the quoted-printable value is invalid.
	 */
	public void validate() throws ValidationException, DecodingException
	{
		String encoding = getParameter("ENCODING");
		if (encoding == null || "B".equalsIgnoreCase(encoding) || "BASE64".equalsIgnoreCase(encoding) || "8BIT".equalsIgnoreCase(encoding)
			|| "7BIT".equalsIgnoreCase(encoding))
		{
			return;
		}
		if (!"QUOTED-PRINTABLE".equalsIgnoreCase(encoding))
		{
			throw new ValidationException("unknown encoding \"" + encoding + "\" in " + name);
		}
		if (!BitFlags.hasFlag(flags, 1))
		{
			throw new ValidationException("quoted-printable is not enabled, in " + name);
		}
		String charset = getParameter("CHARSET");
		try
		{
			String text = new String(QuotedPrintable.decode(value, flags), charset == null ? "UTF-8" : charset);
			value = text.replace("\r\n", "\\n").replace("\n", "\\n");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ValidationException("unsupported charset \"" + charset + "\" in " + name);
		}
		parameters.remove("ENCODING");
		parameters.remove("CHARSET");
	}


	/**
	 * Inserts CRLF and a space wherever a physical line would otherwise reach width octets of UTF-8. Characters are never split.
	 */
	public static String fold(String line, int width)
	{
		StringBuilder result = null;
		int start = 0;
		int octets = 0;
		for (int i = 0, len = line.length(); i < len;)
		{
			int c = line.codePointAt(i);
			int size = c < 0x80 ? 1 : c < 0x800 ? 2 : c < 0x10000 ? 3 : 4;
			if (octets + size >= width && i > start)
			{
				if (result == null)
				{
					result = new StringBuilder(line.length() + 16);
				}
				result.append(line, start, i).append("\r\n ");
				start = i;
				// the space counts as well
				octets = 1;
			}
			octets += size;
			i += Character.charCount(c);
		}
		if (result == null)
		{
			return line;
		}
		return result.append(line, start, line.length()).toString();
	}


	/**
	 * Removes the escaping of a text value: \n, \N and \r\n become a line break, any other character after a backslash stands for itself (\\ is
	 * one backslash, \, a comma).
	 */
	public static String unescape(String value)
	{
		if (value.indexOf('\\') < 0)
		{
			return value;
		}
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0, len = value.length(); i < len; ++i)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < len)
			{
				c = value.charAt(++i);
				if (c == 'r' && value.startsWith("\\n", i + 1))
				{
					i += 2;
					c = 'n';
				}
				if (c == 'n' || c == 'N')
				{
					c = '\n';
				}
			}
			result.append(c);
		}
		return result.toString();
	}


	/**
	 * Returns the unfolded line. Parameter values holding ':', ';' or ',' are quoted.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(name.length() + value.length() + 32);
		if (!TextUtils.isEmpty(group))
		{
			result.append(group).append('.');
		}
		result.append(name);
		for (Map.Entry<String, Set<String>> parameter : parameters.entrySet())
		{
			result.append(';').append(parameter.getKey());
			char separator = '=';
			for (String v : parameter.getValue())
			{
				result.append(separator);
				if (v.indexOf(':') >= 0 || v.indexOf(';') >= 0 || v.indexOf(',') >= 0)
				{
					result.append('"').append(v).append('"');
				}
				else
				{
					result.append(v);
				}
				separator = ',';
			}
		}
		for (String bare : bareValues)
		{
			result.append(';').append(bare);
		}
		return result.append(':').append(value).toString();
	}
}
