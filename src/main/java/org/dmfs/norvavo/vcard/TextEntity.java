/*
 * Holds one free-text vCard property, escaping text on its way into the content line and
 * unescaping it on read, so callers deal only in plain text.
 */
package org.dmfs.norvavo.vcard;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ValidationException;
import org.dmfs.utils.DecodingException;
import org.dmfs.utils.StringUtils;

public class TextEntity extends VCardEntity {

	public TextEntity(ContentLine contentline, TypeMapper typeMapper) {
		super(contentline, typeMapper);
		try {
			// A validation failure is only printed; the entity is still created.
			line.validate();
		} catch (ValidationException e) {
			e.printStackTrace();
		} catch (DecodingException e) {
			e.printStackTrace();
		}
	}

	public TextEntity(String group, String name, TypeMapper typeMapper, String contentValue) {
		super(new ContentLine(group, name), typeMapper);
		line.setValue(StringUtils.replaceAny(contentValue, '\\', '\\', ';', ',').replace("\r\n", "\\n").replace("\n", "\\n"));
	}

	public void setText(String text) {
		// "\r\n" is replaced before "\n", so a CRLF becomes one \n escape with no stray carriage
		// return.
		line.setValue(StringUtils.replaceAny(text, '\\', '\\', ';', ',').replace("\r\n", "\\n").replace("\n", "\\n"));
	}

	public String getText() {
		// Reverses the escaping: "\r\n", "\n" and "\N" become newlines, any other escaped
		// character stands for itself.
		return ContentLine.unescape(line.getValue());
	}
}
