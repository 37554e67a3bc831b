package norvavo.parser;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes content lines in UTF-8 to a stream, folded at the given width and ended by CRLF.
 */
public class ContentLineWriter implements ContentWriter
{
	private final static byte[] CRLF = { '\r', '\n' };

	private final OutputStream out;
	private final int width;


	public ContentLineWriter(OutputStream out, int width)
	{
		this.out = out;
		this.width = width;
	}


	@Override
	public void writeLine(String line) throws IOException
	{
		out.write(ContentLine.fold(line, width).getBytes("UTF-8"));
		out.write(CRLF);
	}
}
