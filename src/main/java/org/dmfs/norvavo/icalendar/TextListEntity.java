/*
 * Holds a property whose value is a list of texts; each item is escaped, then all items are joined
 * into one line value.
 */
package org.dmfs.norvavo.icalendar;

import android.text.TextUtils;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ValidationException;

import org.dmfs.utils.DecodingException;
import org.dmfs.utils.StringUtils;

public class TextListEntity extends VCalendarEntity
{

	public TextListEntity(ContentLine contentLine)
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


	public TextListEntity(String group, String name, String[] text)
	{
		super(new ContentLine(group, name));
		// The items are joined with a comma.
		setTexts(text, ",");
	}


	public void setTexts(String[] text, String separator)
	{
		/*
		 * escape backslashes, semicolons and commas and encode line breaks
		 */
		String[] escaped = new String[text.length];
		for (int i = 0; i < text.length; ++i)
		{
			escaped[i] = StringUtils.replaceAny(text[i], '\\', new char[] { '\\', ';', ',' })
							.replace("\r\n", "\\n").replace("\n", "\\n");
		}
		// The separator is not escaped. Example: {"a,b", "c"} with "," gives a\,b,c.
		line.setValue(TextUtils.join(separator, escaped));
	}
}
