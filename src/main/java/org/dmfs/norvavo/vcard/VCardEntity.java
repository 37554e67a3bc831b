package org.dmfs.norvavo.vcard;

import norvavo.parser.ContentLine;
import norvavo.parser.ParameterMapper;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.ICalFormatException;
import org.dmfs.utils.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base class of registered properties; bare parameter values the type mapper knows are taken as
 * TYPE values.
 */
public class VCardEntity extends VCardProperty implements ParameterMapper {

	private TypeMapper typeMapper;

	/**
	 * The entity becomes the line's parameter mapper only when a type mapper is given. A quoted list of types (vCard 4.0, as in TYPE="voice,home")
	 * is kept as single types.
	 */
	VCardEntity(ContentLine contentLine, TypeMapper typeMapper) {
		super(contentLine);
		this.typeMapper = typeMapper;
		if (this.typeMapper != null) {
			this.line.setParameterMapper(this);
		}

		Set<String> types = new LinkedHashSet<String>();
		for (String type : line.getParameterValues("TYPE")) {
			types.addAll(Arrays.asList(type.split(",")));
		}
		if (types.size() > line.getParameterValues("TYPE").size()) {
			try {
				line.setParameter("TYPE", types);
			} catch (ICalFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String parameterName(String value) {
		if (typeMapper.isKnownType(value)) {
			// known type values belong to the TYPE parameter
			return "TYPE";
		}
		return null;
	}

	/**
	 * Replaces TYPE with the mapper's type set for the code.
	 */
	public void setTypeCode(int value) {
		try {
			line.setParameter("TYPE", typeMapper.toTypes(value));
		} catch (ICalFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to addParameter, not setParameter as setTypeCode does.
	 */
	public void setParameter(String name, String value) throws ICalFormatException {
		line.addParameter(name, value);
	}

	public String getParameter(String name) {
		return line.getParameter(name);
	}

	public int getTypeCode() {
		// The TYPE values are upper-cased in place, since the mappers know upper case types only.
		return typeMapper.toCode(StringUtils.toUpperCaseAll(line.getParameterValues("TYPE")));
	}

	public Collection<String> getParameterValues(String name) {
		return line.getParameterValues(name);
	}

	protected TypeMapper getTypeMapper() {
		return typeMapper;
	}
}
