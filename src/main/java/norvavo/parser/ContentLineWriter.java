package norvavo.parser;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes content lines in UTF-8 to a stream, folded and ended by CRLF. The width counts the CRLF, so a width of 77 gives physical lines of at most
 * 75 octets as RFC 5545 and RFC 6350 ask.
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
		out.write(ContentLine.fold(line, width - 1).getBytes("UTF-8"));
		out.write(CRLF);
	}
}
