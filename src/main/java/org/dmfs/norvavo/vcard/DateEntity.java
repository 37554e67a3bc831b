/*
 * Keeps a date-valued vCard property as text on its content line, formatting each Date through
 * VCardDateFormats on set and parsing it back on read.
 */
package org.dmfs.norvavo.vcard;

import norvavo.parser.ContentLine;

import java.text.ParseException;
import java.util.Date;

public class DateEntity extends VCardEntity {

	public DateEntity(ContentLine contentLine, TypeMapper typeMapper) {
		super(contentLine, typeMapper);

	}

	public DateEntity(String group, String name, TypeMapper typeMapper, Date value) {
		super(new ContentLine(group, name), typeMapper);
		line.setValue(VCardDateFormats.format(value));
	}

	public void setDate(Date value) {
		line.setValue(VCardDateFormats.format(value));
	}

	/**
	 * The stored text is parsed anew on each call.
	 */
	public Date getDate() throws ParseException {
		return VCardDateFormats.parse(line.getValue());
	}

}
