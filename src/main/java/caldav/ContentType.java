package caldav;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicHeaderValueParser;


/**
 * A parsed Content-Type value like <code>text/calendar; charset=utf-8; component=VEVENT</code>.
 */
public final class ContentType
{
	/**
	 * A parameter of a content type.
	 */
	public final static class Parameter
	{
		public final String name;
		public final String value;


		Parameter(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * The media type without parameters, <code>null</code> if the content type was <code>null</code>.
	 */
	public final String mimeType;

	private final NameValuePair[] parameters;

	/**
	 * The content type as it was given.
	 */
	public final String value;


	/**
	 * @throws IllegalArgumentException
	 *             if the value is no valid content type.
	 */
	public ContentType(String contentType)
	{
		value = contentType;
		if (contentType == null)
		{
			mimeType = null;
			parameters = new NameValuePair[0];
			return;
		}
		try
		{
			HeaderElement[] elements = BasicHeaderValueParser.parseElements(contentType, null);
			if (elements.length == 0 || elements[0].getName().length() == 0)
			{
				throw new IllegalArgumentException("no media type in '" + contentType + "'");
			}
			mimeType = elements[0].getName();
			parameters = elements[0].getParameters();
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("can't parse content type '" + contentType + "'", e);
		}
	}


	/**
	 * Returns the parameter of the given name, ignoring case, or <code>null</code>.
	 */
	public Parameter getParameter(String name)
	{
		for (NameValuePair parameter : parameters)
		{
			if (parameter.getName().equalsIgnoreCase(name))
			{
				return new Parameter(parameter.getName(), parameter.getValue());
			}
		}
		return null;
	}


	/**
	 * Returns the content type as it was given.
	 */
	@Override
	public String toString()
	{
		return value;
	}
}
