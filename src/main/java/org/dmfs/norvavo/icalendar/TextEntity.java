package org.dmfs.norvavo.icalendar;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ValidationException;

import org.dmfs.utils.DecodingException;
import org.dmfs.utils.StringUtils;

/**
 * Single text value, with escaping applied on write and removed on read.
 */
public class TextEntity extends VCalendarEntity
{
	public TextEntity(ContentLine contentLine)
	{
		super(contentLine);
		try
		{
			this.line.validate();
		}
		catch (ValidationException e)
		{
			e.printStackTrace();
		}
		catch (DecodingException e)
		{
			e.printStackTrace();
		}
	}


	public TextEntity(String group, String name, String text)
	{
		super(new ContentLine(group, name));
		setText(text);
	}


	public String getText()
	{
		// Line breaks and escaped characters are decoded in one pass, so "\\" stays one backslash.
		// Example: "a\,b\nc" becomes "a,b" newline "c".
		String s = line.getValue();
		return ContentLine.unescape(s);
	}


	public void setText(String text)
	{
		String s = StringUtils.replaceAny(text, '\\', new char[] { '\\', ';', ',' });
		// CRLF is replaced before LF so it yields one "\n". A bare CR is dropped, e.g. "a\r\nb"
		// becomes "a\nb".
		line.setValue(s.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", ""));
	}
}
