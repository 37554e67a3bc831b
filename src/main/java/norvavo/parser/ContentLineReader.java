/*
 * Reads logical content lines from a character stream, joining lines folded with a leading space
 * or tab and, when flag 1 is set, quoted-printable soft line breaks. readContentLine reads one
 * physical line, then peeks at the first character of the next line with mark and reset, so a
 * character that does not continue the line stays unread for the next call.
 */
package norvavo.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.dmfs.utils.BitFlags;
import org.dmfs.utils.StringUtils;

public class ContentLineReader
{
	/**
	 * Thread-local so that each thread reuses its own matcher instead of sharing one Matcher's
	 * state.
	 */
	private final static ThreadLocal<Matcher> quotedPrintablePattern = new QuotedPrintableMatcher();

	/**
	 * Scratch list of pieces of the current logical line, cleared at the start of each call and
	 * joined on return.
	 */
	private final ArrayList<String> lines = new ArrayList<String>();
	private final boolean quotedPrintable;
	private BufferedReader reader;
	private final String charset;
	private final int flags;


	public ContentLineReader(InputStream in, String charset, int flags) throws UnsupportedEncodingException
	{
		reader = new BufferedReader(new InputStreamReader(in, charset), 20480);
		this.charset = charset;
		this.flags = flags;
		// flag 1 enables handling of quoted-printable soft line breaks
		quotedPrintable = BitFlags.hasFlag(this.flags, 1);
	}


	public String readContentLine() throws IOException
	{
		final Matcher intolerantQuotedPrintable = quotedPrintablePattern.get();
		BufferedReader input = reader;

		String line = input.readLine();

		if (line == null)
		{
			return null;
		}
		lines.clear();
		lines.add(line);

		boolean softNewline;
		if (quotedPrintable)
		{
			// A soft break is assumed only when the line mentions quoted-printable and ends with
			// '=', e.g. 'NOTE;ENCODING=QUOTED-PRINTABLE:ab=' continues on the next line.
			final String trimmed = line.trim();
			intolerantQuotedPrintable.reset(trimmed);
			softNewline = intolerantQuotedPrintable.find();
			softNewline = softNewline && trimmed.endsWith("=");
		}
		else
		{
			softNewline = false;
		}

		input.mark(20480);

		char[] buffer = new char[1];

		while (input.read(buffer) == 1)
		{
			boolean foldLine = buffer[0] == ' ' || buffer[0] == '\t';

			// Folded line: the space or tab already read into buffer is dropped, and the rest of
			// that line is appended.
			if (foldLine && !softNewline)
			{
				line = input.readLine();
				if (line != null)
				{
					lines.add(line);
				}
			}
			else if (!quotedPrintable || !softNewline)
			{
				try
				{
					input.reset();
					break;
				}
				catch (IOException e)
				{
					lines.clear();
					line = input.readLine();
					if (line != null)
					{
						lines.add(line);
						if (!quotedPrintable)
						{
							softNewline = false;
						}
						else
						{
							final String trimmed = line.trim();
							intolerantQuotedPrintable.reset(trimmed);
							softNewline = intolerantQuotedPrintable.find();
							softNewline = softNewline && trimmed.endsWith("=");
						}
					}
				}
			}
			else
			{
				// A soft-break continuation keeps a CRLF and the peeked character, because that
				// character is content. The line continues again if the new line also ends with
				// '=', or if it consists only of '='.
				lines.add("\r\n");
				lines.add(new String(buffer));

				line = input.readLine();

				if (line != null)
				{
					lines.add(line);
				}
				softNewline = line != null && line.trim().endsWith("=");

				if (!softNewline && (line == null || line.length() == 0) && buffer[0] == '=')
				{
					softNewline = true;
				}
			}
			input.mark(20480);
		}

		return StringUtils.concatAll(lines);
	}


	public void setStream(InputStream in) throws UnsupportedEncodingException
	{
		reader = new BufferedReader(new InputStreamReader(in, charset), 20480);
		lines.clear();
	}
}
