/*
 * Holds a text property whose value is stored with only line breaks encoded as \n; all other
 * characters stay as given.
 */
package org.dmfs.norvavo.icalendar;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ValidationException;

import org.dmfs.utils.DecodingException;
import org.dmfs.utils.StringUtils;

public class UnescapedTextEntity extends VCalendarEntity
{
	public UnescapedTextEntity(ContentLine contentLine)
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


	public UnescapedTextEntity(String group, String name, String text)
	{
		super(new ContentLine(group, name));
		String s = text;
		line.setValue(s.replace("\r\n", "\\n").replace("\n", "\\n"));
	}


	public String getText()
	{
		String s = line.getValue();
		// The \r\n escape is replaced before \n; in the other order, the \r would be left behind
		// as its own escape.
		return StringUtils
						.removeAll(s.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\\N", "\n"), "\\");
	}
}
