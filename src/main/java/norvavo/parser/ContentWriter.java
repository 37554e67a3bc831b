package norvavo.parser;

import java.io.IOException;

/**
 * Receives the content lines of a component, one logical line at a time.
 */
public interface ContentWriter
{
	public void writeLine(String line) throws IOException;
}
