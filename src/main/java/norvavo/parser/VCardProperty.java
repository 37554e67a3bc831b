package norvavo.parser;

import java.io.IOException;

/**
 * A property of a component, backed by its content line. Properties without a registered class are kept as plain instances of this class.
 */
public class VCardProperty
{
	protected final ContentLine line;


	public VCardProperty(ContentLine line)
	{
		this.line = line;
	}


	public String getName()
	{
		return line.getName();
	}


	public String getGroup()
	{
		return line.getGroup();
	}


	/**
	 * Returns the value as written, with its escaping.
	 */
	public String getValue()
	{
		return line.getValue();
	}


	public void writeContent(ContentWriter writer) throws IOException
	{
		writer.writeLine(toString());
	}


	@Override
	public String toString()
	{
		return line.toString();
	}
}
