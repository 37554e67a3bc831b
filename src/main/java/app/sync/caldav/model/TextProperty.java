package app.sync.caldav.model;

/**
 * A property whose value is the text of its element, like DAV:displayname or DAV:getetag.
 */
public class TextProperty extends DavProperty
{

	/**
	 * A property of the given name in the DAV: namespace.
	 */
	public TextProperty(String name)
	{
		this(name, "DAV:");
	}


	TextProperty(String name, String namespace)
	{
		super(name, namespace);
	}


	@Override
	void characters(char[] ch, int start, int length, int depth)
	{
		text.append(ch, start, length);
	}


	/**
	 * Returns the text without leading and trailing white space.
	 */
	public String getText()
	{
		return text.toString().trim();
	}


	public boolean isEmpty()
	{
		return getText().length() == 0;
	}
}
