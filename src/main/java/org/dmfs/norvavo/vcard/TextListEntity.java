/*
 * Holds a vCard property whose value is a list of text items joined by a delimiter, such as
 * CATEGORIES. Items are escaped and joined into the line when set. On read, the value is split on
 * unescaped delimiters and each item is unescaped. getEntities turns each item into its own entity
 * with the same group, name and type mapper, and setEntityValues joins the already-escaped values
 * of other entities back together.
 */
package org.dmfs.norvavo.vcard;

import android.text.TextUtils;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ValidationException;
import org.dmfs.utils.DecodingException;
import org.dmfs.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TextListEntity extends VCardEntity {

	public TextListEntity(ContentLine contentline, TypeMapper typeMapper) {
		super(contentline, typeMapper);
		try {
			line.validate();
		} catch (ValidationException e) {
			e.printStackTrace();
		} catch (DecodingException e) {
			e.printStackTrace();
		}
	}

	public TextListEntity(String group, String name, TypeMapper typeMapper, String contentValue) {
		super(new ContentLine(group, name), typeMapper);
		// The whole string is escaped as one item, so a delimiter inside it does not split it.
		setValue(contentValue);
	}

	public TextListEntity(String group, String name, TypeMapper typeMapper, ArrayList<TextListEntity> textEntities) {
		super(new ContentLine(group, name), typeMapper);
		setEntityValues(textEntities, ",");
	}

	public TextListEntity(String group, String name, TypeMapper typeMapper, String[] contentValues) {
		super(new ContentLine(group, name), typeMapper);
		setValues(contentValues, ",");
	}

	private void setEntityValues(Collection<TextListEntity> entities, String delimiter) {
		List<String> escapedValues = new ArrayList<String>();
		for (TextListEntity entity : entities) {
			// The other entities' line values are already escaped, so they are joined without
			// escaping them again.
			escapedValues.add(entity.line.getValue());
		}
		line.setValue(TextUtils.join(delimiter, escapedValues));
	}

	public void setValues(String[] values, String delimiter) {
		String[] escapedValues = new String[values.length];

		for (int i = 0, len = values.length; i < len; ++i) {
			escapedValues[i] = StringUtils.replaceAny(values[i], '\\', '\\', ';', ',').replace("\r\n", "\\n").replace("\n", "\\n");
		}

		line.setValue(TextUtils.join(delimiter, escapedValues));
	}

	public String[] getValues(String delimiter) {
		ArrayList<String> values = StringUtils.splitUnescaped(line.getValue(), delimiter);
		int len = values.size();

		// unescape values
		for (int i = 0; i < len; ++i) {
			values.set(i, unescapeItem(values.get(i)));
		}

		return values.toArray(new String[len]);
	}

	private static String unescapeItem(String value) {
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0, len = value.length(); i < len; ++i) {
			char c = value.charAt(i);
			if (c == '\\') {
				// A lone backslash at the end of the item is dropped.
				if (++i >= len) {
					break;
				}
				c = value.charAt(i);
				// Example: the text a\r\nb becomes "a", a newline and "b". The r and the following
				// \n are consumed as one line break. \n and \N also become a newline, and any
				// other escaped character, e.g. \; or \,, stands for itself.
				if (c == 'r' && value.startsWith("\\n", i + 1)) {
					i += 2;
					c = '\n';
				} else if (c == 'n' || c == 'N') {
					c = '\n';
				}
			}
			result.append(c);
		}
		return result.toString();
	}

	public TextListEntity[] getEntities(String delimiter) {
		String[] components = getValues(delimiter);

		if (components.length == 0) {
			return new TextListEntity[0];
		}

		TextListEntity[] entities = new TextListEntity[components.length];
		String group = line.getGroup();
		String name = line.getName();

		TypeMapper typeMapper = getTypeMapper();
		for (int i = 0, len = components.length; i < len; ++i) {
			// The String constructor escapes the item again, so each new entity stores it in the
			// same escaped form it had here.
			entities[i] = new TextListEntity(group, name, typeMapper, components[i]);
		}

		return entities;
	}

	public void setValue(String value) {
		line.setValue(StringUtils.replaceAny(value, '\\', '\\', ';', ',').replace("\r\n", "\\n").replace("\n", "\\n"));
	}
}
