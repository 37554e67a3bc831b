/*
 * Maps email TYPE parameter sets to Android Email type codes and back, and converts custom email
 * labels to and from codes. The static maps are filled once in the static block. toCode and
 * toTypes serve the TypeMapper interface, while nameForCode, codeForName and stripWrapper handle
 * labels outside the HOME/WORK/OTHER sets, such as mobile.
 */
package org.dmfs.norvavo.vcard;

import android.provider.ContactsContract.CommonDataKinds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.dmfs.utils.StringUtils;

/**
 * This maps vCard TYPE strings to Android TYPE codes for email addresses.
 *
 */
public class PhoneEmailTypes implements TypeMapper
{
	private final static Map<Set<String>, Integer> typeSetCodes = new HashMap<Set<String>, Integer>();
	private final static Map<Integer, Set<String>> codeToTypes = new HashMap<Integer, Set<String>>();

	private final static Map<String, Integer> nameToCode = new HashMap<String, Integer>();
	private final static Map<Integer, String> codeToName = new HashMap<Integer, String>();

	private final static Set<String> knownTypes;

	static
	{
		// Sets with no location, such as {INTERNET}, {X400} or {PREF}, map to TYPE_OTHER, and
		// INTERNET may accompany HOME or WORK without changing the result.
		typeSetCodes.put(StringUtils.setOf("INTERNET"),
			CommonDataKinds.Email.TYPE_OTHER);
		typeSetCodes.put(StringUtils.setOf("INTERNET", "PREF"),
			CommonDataKinds.Email.TYPE_OTHER);
		typeSetCodes.put(StringUtils.setOf("X400"),
			CommonDataKinds.Email.TYPE_OTHER);
		typeSetCodes.put(StringUtils.setOf("PREF"),
			CommonDataKinds.Email.TYPE_OTHER);

		typeSetCodes.put(StringUtils.setOf("HOME"),
			CommonDataKinds.Email.TYPE_HOME);
		typeSetCodes.put(StringUtils.setOf("HOME", "PREF"),
			CommonDataKinds.Email.TYPE_HOME);
		typeSetCodes.put(StringUtils.setOf("HOME", "INTERNET"),
			CommonDataKinds.Email.TYPE_HOME);
		typeSetCodes.put(StringUtils.setOf("HOME", "PREF", "INTERNET"),
			CommonDataKinds.Email.TYPE_HOME);
		typeSetCodes.put(StringUtils.setOf("WORK"),
			CommonDataKinds.Email.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("WORK", "PREF"),
			CommonDataKinds.Email.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("WORK", "INTERNET"),
			CommonDataKinds.Email.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("WORK", "PREF", "INTERNET"),
			CommonDataKinds.Email.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("CELL", "INTERNET"),
			CommonDataKinds.Email.TYPE_MOBILE);

		// Output sets always contain INTERNET and never PREF, so {HOME, PREF} reads back as {HOME,
		// INTERNET}.
		codeToTypes.put(CommonDataKinds.Email.TYPE_HOME,
			StringUtils.setOf("HOME", "INTERNET"));
		codeToTypes.put(CommonDataKinds.Email.TYPE_OTHER,
			StringUtils.setOf("INTERNET"));
		codeToTypes.put(CommonDataKinds.Email.TYPE_WORK,
			StringUtils.setOf("WORK", "INTERNET"));

		// Keys are upper case for codeForName, and values are lower case as returned by
		// nameForCode.
		nameToCode.put("MOBILE", CommonDataKinds.Email.TYPE_MOBILE);
		codeToName.put(CommonDataKinds.Email.TYPE_MOBILE, "mobile");

		knownTypes = StringUtils.setOf("INTERNET", "X400", "PREF",
			"HOME", "WORK");
	}

	/**
	 * Determines the name string for a particular label code.
	 */
	public static String nameForCode(int labelCode, String fallbackName)
	{
		// Codes that toTypes can express as a TYPE set return null; TYPE_MOBILE returns mobile;
		// any other code returns fallbackName.
		if(codeToTypes.containsKey(labelCode))
			return null;

		String name = codeToName.get(labelCode);
		return (name == null) ? fallbackName : name;
	}

	public static String stripWrapper(String name)
	{
		// Removes four characters from each end only when both the prefix and the suffix match.
		if(name != null && name.startsWith("_$!<") && name.endsWith(">!$_"))
			return name.substring(4, name.length() - 4);

		return name;
	}

	public static int codeForName(String name)
	{
		// Null gives TYPE_OTHER, MOBILE in any case gives TYPE_MOBILE, and any other name gives 0;
		// upper-casing uses the default locale.
		if(name == null)
			return CommonDataKinds.Email.TYPE_OTHER;

		Integer code = nameToCode.get(name.toUpperCase());
		return (code != null) ? code : 0;
	}

	@Override
	public Integer toCode(Set<String> types)
	{
		if(types == null)
			return CommonDataKinds.Email.TYPE_OTHER;

		Integer code = typeSetCodes.get(types);
		// When the exact set is not listed but contains PREF, PREF is removed from the caller's
		// own set and the lookup is retried, so the set must be mutable. Example: {CELL, INTERNET,
		// PREF} misses, becomes {CELL, INTERNET} and yields TYPE_MOBILE.
		if(code == null && types.contains("PREF"))
		{
			types.remove("PREF");
			code = typeSetCodes.get(types);
		}

		return (code != null) ? code : CommonDataKinds.Email.TYPE_OTHER;
	}

	@Override
	public Set<String> toTypes(Integer code)
	{
		Set<String> typeSet;

		if(code != null)
		{
			typeSet = codeToTypes.get(code);
			if(typeSet != null)
				return typeSet;
		}

		// Null or unlisted codes, TYPE_MOBILE included, return the {INTERNET} set, which is the
		// shared instance from the map.
		return codeToTypes.get(CommonDataKinds.Email.TYPE_OTHER);
	}

	@Override
	public boolean isKnownType(String type)
	{
		// Upper-casing uses the default locale, and a null type throws NullPointerException.
		return knownTypes.contains(type.toUpperCase());
	}
}
