package org.dmfs.norvavo.vcard;

import android.os.Build;

import org.dmfs.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps TELEPHONE types from a set of parameters to a integer type and vice versa.
 */
public class TelephoneTypeMapper implements TypeMapper
{
	/**
	 * Read once at class load; when true, the static block adds type code 100 ("ptt", {VOICE,
	 * RADIO}, label "PTT").
	 */
	private final static boolean isMotorola = "Motorola".equalsIgnoreCase(Build.MANUFACTURER);
	/**
	 * Keys are compared with Set.equals, so a lookup matches only if every member, in the same
	 * case, is present and nothing else is.
	 */
	private final static Map<Set<String>, Integer> typeCodesBySet = new HashMap<Set<String>, Integer>();
	private final static Map<Integer, Set<String>> setsByTypeCode = new HashMap<Integer, Set<String>>();
	private final static Map<String, Integer> typeCodesByName = new HashMap<String, Integer>();

	private final static Map<Integer, String> labelsByTypeCode = new HashMap<Integer, String>();
	private final static Map<String, Integer> iphoneTypeCodes = new HashMap<String, Integer>();
	private final static Map<Set<String>, String> labelsBySet = new HashMap<Set<String>, String>();

	private final static Set<String> validTelephoneTypes;


	/**
	 * Get the predefined label for the given type code, or the given default label if the type code is <code>0</code>.
	 *
	 * @param type
	 * 		The type code.
	 * @param mapper
     *      The label to return if the type code is <code>0</code>.
	 *
	 * @return The label or <code>null</code> if the given type code is not handled by the mapper.
	 */
	public static String getLabelOrDefault(int type, String mapper)
	{
        // Only 0 yields the default; a non-zero code without an entry in labelsByTypeCode, such as
        // 1, yields null.
        if(type !=0){
            return labelsByTypeCode.get(type);
        }else{
            return mapper;
        }
    }

	/**
	 * Strip markers from a label.
	 *
	 * @param label
	 * 		The label to strip the markers from or <code>null</code>.
	 *
	 * @return The stripped label or <code>null</code>.
	 */
	public static String stripMarkers(String label)
	{
		if (label == null)
		{
			return null;
		}
		else if (label == null || !label.startsWith("_$!<") || !label.endsWith(">!$_"))
		{
			// A string that starts with "_$!<" and ends with ">!$_" has at least 8 characters,
			// because the two markers cannot overlap, so the substring below is always in range:
			// "_$!<Main>!$_" gives "Main".
			return label;
		}
		else
		{
			// remove markers and return the origininal string.
			return label.substring(4, label.length() - 4);
		}
	}

	/**
	 * Get a label replacement for the given set of TELEPHONE types. It returns the given set of types as comma separated string, or
	 * "Custom" if there was no set to replace.
	 *
	 * @param types
	 * 		The set of types.
	 *
	 * @return A label.
	 */
	public static String getLabel(Set<String> types)
	{
		if (types != null)
		{
			// labelsBySet keys are upper case, so the lookup uses an upper-cased copy, while the
			// fallback joins the types as given: {"msg"} gives "Msg".
			String label = labelsBySet.get(StringUtils.toUpperCaseAll(types));
			return label != null ? label : StringUtils.joinWith(",", types);
		}

		// most likely custom label
		return "Custom";
	}

	/**
	 * Lookup the type code for the given iPhone type name.
     * @param s
     *      The iPhone type name.
	 * @return the type code or <code>0</code> of the there is no type code for the given iPhone type name.
	 */
	public static int lookupIphoneType(String s)
	{
		// Case-sensitive: only "iphone" matches.
		Integer code = iphoneTypeCodes.get(s);

		return code != null ? code : 0;
	}


	/**
	 * Lookup the type code for the given TELEPHONE type name.
	 *
	 * @param type
	 * 		The name of the TELEPHONE type.
	 *
	 * @return The TELEPHONE type code or <code>0</code> if the type is unknown.
	 */
	public static int lookupTypeCode(String type)
	{
		int code = 0;

		if ((type != null))
		{

			// Names are stored in lower case, so "TTY/TDD" and "tty/tdd" both give 16;
			// Locale.ENGLISH keeps the result independent of the device locale.
			Integer c = typeCodesByName.get(type.toLowerCase(Locale.ENGLISH));

			code = c != null ? c : 0;
		}

		return code;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.norvavo.vcard.TypeMapper#toCode(java.util.Set)
	 */
	@Override
	public Integer toCode(Set<String> types)
	{
		if (types == null)
		{
			// default type code
			return 7;
		}

		// Sets mapped explicitly to 0, such as {MSG} or {CELL, VOICE, IPHONE}, return 0 here, not
		// the default 7.
		Integer typeCode = typeCodesBySet.get(types);

		// Removing PREF changes the caller's set, which must therefore be mutable; {CELL, FAX,
		// PREF} becomes {CELL, FAX}, misses again and gives 7.
		if (typeCode == null && types.contains("PREF"))
		{
			// retry the lookup without PREF
			types.remove("PREF");
			typeCode = typeCodesBySet.get(types);
		}

		return typeCode != null ? typeCode : 7;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.norvavo.vcard.TypeMapper#toTypes(java.lang.Integer)
	 */
	@Override
	public Set<String> toTypes(Integer type)
	{
		// Returns the set stored in the map, not a copy; unknown codes get the empty set of code
		// 7.
		Set<String> types = type != null ? setsByTypeCode.get(type) : null;

		if (types == null)
		{
			// fall back to the types of the default type code
			types = setsByTypeCode.get(7);
		}

		return types;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.norvavo.vcard.TypeMapper#isKnownType(java.lang.String)
	 */
	@Override
	public boolean isKnownType(String type)
	{
		// type must not be null.
		return validTelephoneTypes.contains(type.toUpperCase(Locale.ENGLISH));
	}


	static
	{

		// initialise Maps

		// initialise the maps matching parameter sets to type codes
		typeCodesBySet.put(StringUtils.setOf("HOME"), 1);
		typeCodesBySet.put(StringUtils.setOf("CELL"), 2);
		typeCodesBySet.put(StringUtils.setOf("CELL", "HOME"), 2);
		typeCodesBySet.put(StringUtils.setOf("CELL", "PREF"), 2);
		typeCodesBySet.put(StringUtils.setOf("FAX", "HOME"), 5);
		typeCodesBySet.put(StringUtils.setOf("CELL", "VOICE"), 2);
		// 0 leaves the label to getLabel, which maps this set to "iPhone".
		typeCodesBySet.put(StringUtils.setOf("CELL", "VOICE", "IPHONE"), 0); // no 1:1 mapping (iPhone
		// specific)
		typeCodesBySet.put(StringUtils.setOf("HOME", "VOICE"), 1);
		typeCodesBySet.put(StringUtils.setOf("WORK", "VOICE"), 3);
		typeCodesBySet.put(StringUtils.setOf("CELL", "VOICE", "PREF"), 2);
		typeCodesBySet.put(StringUtils.setOf("HOME", "VOICE", "PREF"), 1);
		typeCodesBySet.put(StringUtils.setOf("WORK", "VOICE", "PREF"), 3);
		typeCodesBySet.put(StringUtils.setOf("WORK"), 3);
		typeCodesBySet.put(StringUtils.setOf("CELL", "WORK"), 17);
		typeCodesBySet.put(StringUtils.setOf("PAGER", "WORK"), 18);
		typeCodesBySet.put(StringUtils.setOf("FAX", "WORK"), 4);
		typeCodesBySet.put(StringUtils.setOf("PAGER"), 6);
		typeCodesBySet.put(StringUtils.setOf("PAGER", "HOME"), 6);
		typeCodesBySet.put(StringUtils.setOf("VOICE"), 7);
		typeCodesBySet.put(StringUtils.setOf("MSG"), 0); // no 1:1 mapping
		typeCodesBySet.put(StringUtils.setOf("CAR"), 9);
		typeCodesBySet.put(StringUtils.setOf("CAR", "VOICE"), 9);
		typeCodesBySet.put(StringUtils.setOf("ISDN"), 11);
		// PREF alone and MAIN both map to 12; the reverse mapping of 12 is {PREF, VOICE}.
		typeCodesBySet.put(StringUtils.setOf("PREF"), 12);
		typeCodesBySet.put(StringUtils.setOf("MAIN"), 12);
		typeCodesBySet.put(StringUtils.setOf("VOICE", "PREF"), 12);
		typeCodesBySet.put(StringUtils.setOf("PREF", "HOME"), 1);
		typeCodesBySet.put(StringUtils.setOf("PREF", "WORK"), 3);
		typeCodesBySet.put(StringUtils.setOf("FAX"), 13);
		typeCodesBySet.put(StringUtils.setOf("BBS"), 0); // no 1:1 mapping
		typeCodesBySet.put(StringUtils.setOf("MODEM"), 0); // no 1:1 mapping

		if (isMotorola)
		{
			typeCodesByName.put("ptt", 100);
			typeCodesBySet.put(StringUtils.setOf("VOICE", "RADIO"), 100);
		}

		// define label replacements for some crazy sets
		labelsBySet.put(StringUtils.setOf("CELL", "VOICE", "IPHONE"), "iPhone");
		labelsBySet.put(StringUtils.setOf("MSG"), "Msg");
		labelsBySet.put(StringUtils.setOf("BBS"), "BBS");
		labelsBySet.put(StringUtils.setOf("MODEM"), "Modem");


		// initialise the map translating type codes into sets
		setsByTypeCode.put(1, StringUtils.setOf("HOME", "VOICE"));
		setsByTypeCode.put(2, StringUtils.setOf("CELL", "VOICE"));
		setsByTypeCode.put(3, StringUtils.setOf("WORK", "VOICE"));
		setsByTypeCode.put(4, StringUtils.setOf("FAX", "WORK"));
		setsByTypeCode.put(5, StringUtils.setOf("FAX", "HOME"));
		setsByTypeCode.put(6, StringUtils.setOf("PAGER"));
		setsByTypeCode.put(7, StringUtils.setOf());
		setsByTypeCode.put(8, StringUtils.setOf());
		setsByTypeCode.put(9, StringUtils.setOf("CAR"));
		setsByTypeCode.put(10, StringUtils.setOf("WORK", "VOICE"));
		setsByTypeCode.put(11, StringUtils.setOf("ISDN"));
		setsByTypeCode.put(12, StringUtils.setOf("PREF", "VOICE"));
		setsByTypeCode.put(13, StringUtils.setOf("FAX"));
		setsByTypeCode.put(14, StringUtils.setOf());
		setsByTypeCode.put(15, StringUtils.setOf());
		setsByTypeCode.put(16, StringUtils.setOf());
		setsByTypeCode.put(17, StringUtils.setOf("CELL", "WORK", "VOICE"));
		setsByTypeCode.put(18, StringUtils.setOf("PAGER", "WORK"));
		setsByTypeCode.put(19, StringUtils.setOf("VOICE"));
		setsByTypeCode.put(20, StringUtils.setOf("CELL"));


		// type names and labels
		typeCodesByName.put("callback", 8);
		typeCodesByName.put("company", 10);
		typeCodesByName.put("radio", 14);
		typeCodesByName.put("telex", 15);
		typeCodesByName.put("tty_tdd", 16);
		typeCodesByName.put("tty/tdd", 16);
		typeCodesByName.put("assistant", 19);
		typeCodesByName.put("mms", 20);

		// Only these codes have labels; getLabelOrDefault returns null for the others unless the
		// code is 0.
		labelsByTypeCode.put(8, "callback");
		labelsByTypeCode.put(10, "company");
		labelsByTypeCode.put(14, "radio");
		labelsByTypeCode.put(15, "telex");
		labelsByTypeCode.put(16, "TTY/TDD");

		labelsByTypeCode.put(19, "assistant");
		labelsByTypeCode.put(20, "mms");

		if (isMotorola)
		{
			labelsByTypeCode.put(100, "PTT");
		}
		
		iphoneTypeCodes.put("iphone", 2);

		// Entries must be upper case because isKnownType upper-cases its argument.
		validTelephoneTypes = StringUtils.setOf("HOME", "WORK", "PREF", "VOICE", "FAX", "MSG", "CELL", "PAGER", "BBS", "MODEM", "CAR", "ISDN", "VIDEO",
			"PCS", "RADIO");

	}

}
