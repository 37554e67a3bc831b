/*
 * Represents a semicolon-separated vCard value such as N, ADR or ORG as a list of components. For
 * a parsed line the list is split lazily on unescaped semicolons at the first read. Entities built
 * from components keep the escaped components in the list and set dirty, and the joined string
 * reaches the line only when the entity is written or turned into a string.
 */
package org.dmfs.norvavo.vcard;

import android.text.TextUtils;

import norvavo.parser.ContentLine;
import norvavo.parser.ContentWriter;
import norvavo.parser.exceptions.ValidationException;
import org.dmfs.utils.DecodingException;
import org.dmfs.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

public class StructuredTextEntity extends VCardEntity {

	private ArrayList<String> values = null;

	private boolean dirty = false;

	public StructuredTextEntity(ContentLine contentLine, TypeMapper typeMapper) {
		super(contentLine, typeMapper);
		try {
			line.validate();
		} catch (ValidationException e) {
			e.printStackTrace();
		} catch (DecodingException e) {
			e.printStackTrace();
		}
	}

	public StructuredTextEntity(String group, String name, TypeMapper typeMapper, String[] components) {
		super(new ContentLine(group, name), typeMapper);

		// work on the values list internally and set the value before it is written out
		values = new ArrayList<String>();
		for (String value : components) {
			// Each component is escaped and its newlines turned into \n escapes before storing, so
			// separators inside a component cannot split the joined value.
			values.add(StringUtils.replaceAny(value, '\\', '\\', ';', ',').replace("\r\n", "\\n").replace("\n", "\\n"));
		}
		dirty = true;

	}

	@Override
	public void writeContent(ContentWriter writer) throws IOException {
		// A components-built entity has no value on its line until this join runs.
		if (dirty) {
			line.setValue(TextUtils.join(";", values));
			dirty = false;
		}
		super.writeContent(writer);
	}

	public String getComponent(int index) {
		if (values == null) {
			values = StringUtils.splitUnescaped(line.getValue(), ";");
		}

		// An index past the end, e.g. 5 on a three-component value, returns "" instead of
		// throwing.
		if (values.size() > index) {
			// "\r\n", "\n" and "\N" escapes become newlines; any other escaped character stands
			// for itself.
			return ContentLine.unescape(values.get(index));
		}
		else {
			return "";
		}
	}

	public String[] getComponents() {
		if (values == null) {
			values = StringUtils.splitUnescaped(line.getValue(), ";");
		}

		// Unlike getComponent, these components come back still escaped.
		return values.toArray(new String[values.size()]);
	}

	public boolean isEmpty() {
		if (values == null) {
			values = StringUtils.splitUnescaped(line.getValue(), ";");
		}

		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {
		if (dirty) {
			line.setValue(TextUtils.join(";", values));
			dirty = false;
		}
		return super.toString();
	}
}
