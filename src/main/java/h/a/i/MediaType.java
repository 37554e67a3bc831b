package h.a.i;

import java.nio.charset.Charset;

/**
 * A media type with an optional charset, as sent in a Content-Type header.
 */
public final class MediaType
{
	private final String type;

	private final String charset;


	public MediaType(String type, String charset)
	{
		this.type = type;
		this.charset = charset;
	}


	/**
	 * Returns the canonical name of the given charset.
	 */
	public static String a(String charset)
	{
		return Charset.forName(charset).name();
	}


	/**
	 * Parses a Content-Type header value like <code>application/xml; charset="utf-8"</code>.
	 */
	public static MediaType c(String header)
	{
		String[] parts = header.split(";");
		String charset = null;
		for (int i = 1; i < parts.length; ++i)
		{
			String[] param = parts[i].trim().split("=", 2);
			if (param.length == 2 && "charset".equalsIgnoreCase(param[0].trim()))
			{
				charset = param[1].trim().replace("\"", "");
			}
		}
		return new MediaType(parts[0].trim(), charset);
	}


	/**
	 * Returns the charset, or <code>null</code> if there is none.
	 */
	public String a()
	{
		return charset;
	}


	/**
	 * Returns the charset, or the given default if there is none.
	 */
	public String b(String defaultCharset)
	{
		return charset == null ? defaultCharset : charset;
	}


	/**
	 * Whether the given media type is the same as this one, regardless of case and parameters.
	 */
	public boolean a(MediaType other)
	{
		return other != null && type.equalsIgnoreCase(other.type);
	}


	@Override
	public String toString()
	{
		return charset == null ? type : type + "; charset=" + charset;
	}
}
