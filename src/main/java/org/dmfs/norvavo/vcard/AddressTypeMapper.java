/*
 * Translates vCard address TYPE parameter sets to the integer codes 1, 2 or 3 and back, using two
 * static tables filled once in the static block and only read afterwards. toCode looks up the
 * whole set, retries once without PREF and falls back to 3; toTypes returns the type set written
 * out for a code, falling back to the set for 3.
 */
package org.dmfs.norvavo.vcard;

import org.dmfs.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AddressTypeMapper implements TypeMapper {
	/**
	 * Keys are whole sets, so a lookup needs exact set equality: {"HOME","POSTAL"} gives 1, while
	 * {"HOME","DOM"} has no entry and toCode returns 3.
	 */
	private static final Map<Set<String>, Integer> codesByTypes = new HashMap<Set<String>, Integer>();
	private static final Map<Integer, Set<String>> typesByCode = new HashMap<Integer, Set<String>>();
	private static final Set<String> KNOWN_TYPES;
	private final int defaultCode = 3; // INTL

	static {

		Integer home = 1;
		Integer work = 2;
		Integer international = 3;

		codesByTypes.put(StringUtils.setOf("HOME"), home);
		codesByTypes.put(StringUtils.setOf("HOME", "PREF"), home);
		codesByTypes.put(StringUtils.setOf("HOME", "POSTAL"), home);
		codesByTypes.put(StringUtils.setOf("HOME", "POSTAL", "PARCEL"), home);
		codesByTypes.put(StringUtils.setOf("HOME", "PARCEL"), home);

		codesByTypes.put(StringUtils.setOf("WORK"), work);
		codesByTypes.put(StringUtils.setOf("WORK", "PREF"), work);
		codesByTypes.put(StringUtils.setOf("WORK", "POSTAL"), work);
		codesByTypes.put(StringUtils.setOf("WORK", "POSTAL", "PARCEL"), work);
		codesByTypes.put(StringUtils.setOf("WORK", "PARCEL"), work);

		codesByTypes.put(StringUtils.setOf("INTL"), international);

		codesByTypes.put(StringUtils.setOf("POSTAL"), home);
		codesByTypes.put(StringUtils.setOf("PARCEL"), home);
		codesByTypes.put(StringUtils.setOf("DOM"), home);
		codesByTypes.put(StringUtils.setOf("PREF"), home);

		typesByCode.put(home, StringUtils.setOf("HOME"));
		typesByCode.put(work, StringUtils.setOf("WORK"));
		// Code 3 maps to an empty set, so writing it out adds no address type.
		typesByCode.put(international, StringUtils.setOf());

		// isKnownType upper-cases before checking, so "home" counts as known.
		KNOWN_TYPES = StringUtils.setOf("HOME", "WORK", "INTL", "POSTAL", "PARCEL", "DOM", "PREF");

	}

	/**
	 * Returns {@code null} if the given code has a type mapping, otherwise the given value.
	 */
	public static String nullIfUnmapped(int code, String value) {
		// Codes 1, 2 and 3 have entries, so only other codes give back the value.
		return typesByCode.containsKey(code) ? null : value;
	}

	/**
	 * Removes the "_$!<" and ">!$_" markers around a pseudo type, if present.
	 */
	public static String stripMarkers(String pseudo) {
		// Both markers are four characters long, so "_$!<Home>!$_" becomes "Home"; null is
		// returned unchanged.
		return pseudo != null && pseudo.startsWith("_$!<") && pseudo.endsWith(">!$_") ? pseudo.substring(4, pseudo.length() - 4) : pseudo;
	}

	/**
	 * Returns 3 for a {@code null} value, 0 otherwise.
	 */
	public static int codeForNull(String value) {
		return value == null ? 3 : 0;
	}

	@Override
	public Integer toCode(Set<String> parameters) {
		if (parameters == null) {
			return 3;
		}

		Integer code = codesByTypes.get(parameters);

		// Example: {"DOM","PREF"} has no entry, so PREF is removed from the caller's own set and
		// {"DOM"} then gives 1.
		if (code == null && parameters.contains("PREF")) {
			// strip PREF and try again
			parameters.remove("PREF");
			code = codesByTypes.get(parameters);
		}
		return code != null ? code : 3;
	}

	@Override
	public Set<String> toTypes(Integer code) {
		if (code != null) {
			Set<String> parameters = typesByCode.get(code);
			if (parameters != null) {
				return parameters;
			}
		}
		return typesByCode.get(3);
	}

	@Override
	public boolean isKnownType(String type) {
		return KNOWN_TYPES.contains(type.toUpperCase());
	}

}
