package org.dmfs.norvavo.vcard;

import org.dmfs.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps URL types from a set of parameters to a integer type and vice versa.
 */
public class UrlTypeMapper implements TypeMapper
{
	private final static Map<Set<String>, Integer> typeCodesBySet = new HashMap<Set<String>, Integer>();
	private final static Map<Integer, Set<String>> setsByTypeCode = new HashMap<Integer, Set<String>>();
	private final static Map<String, Integer> typeCodesByName = new HashMap<String, Integer>();

	private final static Map<Integer, String> labelsByTypeCode = new HashMap<Integer, String>();

	private final static Set<String> validUrlTypes;


	/**
	 * Get the label or return <code>null</code> if there is no predefined label for the given type code or the type code is defined by sets. If the code
	 * matches none of the above options it returns the given default label.
	 * 
	 * @param typeCode
	 *            The type code.
	 * @param defaultLabel
	 *            The default label.
	 * 
	 * @return The label.
	 */
	public static String getLabelOrDefault(int typeCode, String defaultLabel)
	{
		// Codes 4, 5 and 7 return null even when a default is given; 1 gives "Homepage", an
		// unknown code such as 0 gives defaultLabel.
		if (setsByTypeCode.containsKey(typeCode))
		{
			// the type code is defined by sets
			return null;
		}

		String label = labelsByTypeCode.get(typeCode);

		return label != null ? label : defaultLabel;

	}


	/**
	 * Strip markers from a label.
	 * 
	 * @param label
	 *            The label to strip the markers from or <code>null</code>.
	 * 
	 * @return The stripped label or <code>null</code>.
	 */
	public static String stripMarkers(String label)
	{
		// Both markers are 4 characters and cannot overlap, so a matching label has at least 8
		// characters and the substring is in range.
		if (label == null || !label.startsWith("_$!<") || !label.endsWith(">!$_"))
		{
			return label;
		}

		// remove markers and return the origininal string.
		return label.substring(4, label.length() - 4);
	}


	/**
	 * Lookup the type code for the given URL type name.
	 * 
	 * @param type
	 *            The name of the URL type.
	 * 
	 * @return The URL type code, <code>7</code> if the type is <code>null</code> or <code>0</code> if the type is unknown.
	 */
	public static int lookupTypeCode(String type)
	{
		// null gives 7 (the OTHER code); an unknown name gives 0.
		if (type == null)
		{
			return 7;
		}

		// Keys are upper case; the default locale is used for the conversion.
		Integer code = typeCodesByName.get(type.toUpperCase());

		return code != null ? code : 0;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.norvavo.vcard.TypeMapper#toCode(java.util.Set)
	 */
	@Override
	public Integer toCode(Set<String> types)
	{
		// null, the empty set and any unmatched set all give 1.
		if (types == null)
		{
			return 1;
		}

		Integer typeCode = typeCodesBySet.get(types);

		// Removing PREF changes the caller's set, which must be mutable.
		if (typeCode == null && types.contains("PREF"))
		{
			// retry the lookup without PREF
			types.remove("PREF");
			typeCode = typeCodesBySet.get(types);
		}

		return typeCode != null ? typeCode : 1;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.norvavo.vcard.TypeMapper#toTypes(java.lang.Integer)
	 */
	@Override
	public Set<String> toTypes(Integer type)
	{

		// Unknown codes get a fresh empty set; known codes return the stored set itself.
		if (type == null)
		{
			return new HashSet<String>();
		}

		Set<String> types = setsByTypeCode.get(type);

		return types != null ? types : new HashSet<String>();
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
		return validUrlTypes.contains(type.toUpperCase());
	}


	static
	{

		// initialise Maps

		// initialise the maps matching parameter sets to type codes
		typeCodesBySet.put(StringUtils.setOf("HOME"), 4);
		typeCodesBySet.put(StringUtils.setOf("HOME", "PREF"), 4);
		typeCodesBySet.put(StringUtils.setOf("WORK"), 5);
		typeCodesBySet.put(StringUtils.setOf("WORK", "PREF"), 5);
		typeCodesBySet.put(StringUtils.setOf("OTHER"), 7);
		typeCodesBySet.put(StringUtils.setOf("OTHER", "PREF"), 7);
		typeCodesBySet.put(StringUtils.setOf("PREF"), 1);
		typeCodesBySet.put(StringUtils.setOf(), 1);


		// initialise the map translating type codes into sets
		setsByTypeCode.put(4, StringUtils.setOf("HOME"));

		setsByTypeCode.put(7, StringUtils.setOf("OTHER"));

		setsByTypeCode.put(5, StringUtils.setOf("WORK"));


		// type names and labels
		typeCodesByName.put("BLOG", 2);
		typeCodesByName.put("FTP", 6);
		typeCodesByName.put("PROFILE", 3);
		typeCodesByName.put("HOMEPAGE", 1);


		labelsByTypeCode.put(2, "Blog");
		labelsByTypeCode.put(6, "FTP");
		labelsByTypeCode.put(3, "Profile");
		labelsByTypeCode.put(1, "Homepage");

		validUrlTypes = StringUtils.setOf("HOME", "WORK", "PREF", "OTHER");

	}

}
