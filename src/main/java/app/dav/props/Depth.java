package app.dav.props;

import app.client.xml.serializer.Serializer;


/**
 * The values of the WebDAV Depth header and element.
 */
public enum Depth
{
	zero("0"), one("1"), infinity("infinity");

	public static final Serializer<Depth> HANDLER = new DepthHandler();

	private final String value;


	private Depth(String value)
	{
		this.value = value;
	}


	/**
	 * @throws IllegalArgumentException
	 *             if the text is no depth value.
	 */
	public static Depth fromString(String text)
	{
		String trimmed = text.trim();
		for (Depth depth : values())
		{
			if (depth.value.equalsIgnoreCase(trimmed))
			{
				return depth;
			}
		}
		throw new IllegalArgumentException("invalid depth value " + text);
	}


	@Override
	public String toString()
	{
		return value;
	}
}
