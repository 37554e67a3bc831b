/*
 * Converts relation labels between text and the Android Relation type codes. relationCode and
 * relationLabel map names to codes and back through two static maps; keys are lower case and
 * labels mostly capitalised. stripWrapper removes a fixed wrapper from around a label. The
 * TypeMapper methods hold no mapping: every set gives TYPE_CUSTOM, every code an empty set, and no
 * type is known.
 */
package org.dmfs.norvavo.vcard;

import android.provider.ContactsContract.CommonDataKinds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelationTypes implements TypeMapper
{
	/**
	 * Keys are lower case because relationCode lower-cases its input before each lookup.
	 */
	private final static Map<String, Integer> relationCodes = new HashMap<String, Integer>();
	private final static Map<Integer, String> relationLabels = new HashMap<Integer, String>();

	static
	{
		relationCodes.put("assistant", CommonDataKinds.Relation.TYPE_ASSISTANT);
		relationCodes.put("brother", CommonDataKinds.Relation.TYPE_BROTHER);
		relationCodes.put("child", CommonDataKinds.Relation.TYPE_CHILD);
		relationCodes.put("domestic partner", CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER);
		relationCodes.put("father", CommonDataKinds.Relation.TYPE_FATHER);
		relationCodes.put("friend", CommonDataKinds.Relation.TYPE_FRIEND);
		relationCodes.put("manager", CommonDataKinds.Relation.TYPE_MANAGER);
		relationCodes.put("mother", CommonDataKinds.Relation.TYPE_MOTHER);
		relationCodes.put("parent", CommonDataKinds.Relation.TYPE_PARENT);
		relationCodes.put("partner", CommonDataKinds.Relation.TYPE_PARTNER);
		relationCodes.put("referred by", CommonDataKinds.Relation.TYPE_REFERRED_BY);
		relationCodes.put("relative", CommonDataKinds.Relation.TYPE_RELATIVE);
		relationCodes.put("sister", CommonDataKinds.Relation.TYPE_SISTER);
		relationCodes.put("spouse", CommonDataKinds.Relation.TYPE_SPOUSE);

		relationLabels.put(CommonDataKinds.Relation.TYPE_ASSISTANT, "Assistant");
		relationLabels.put(CommonDataKinds.Relation.TYPE_BROTHER, "Brother");
		relationLabels.put(CommonDataKinds.Relation.TYPE_CHILD, "Child");
		relationLabels.put(CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER, "Domestic Partner");
		relationLabels.put(CommonDataKinds.Relation.TYPE_FATHER, "Father");
		relationLabels.put(CommonDataKinds.Relation.TYPE_FRIEND, "Friend");
		relationLabels.put(CommonDataKinds.Relation.TYPE_MANAGER, "Manager");
		relationLabels.put(CommonDataKinds.Relation.TYPE_MOTHER, "Mother");
		relationLabels.put(CommonDataKinds.Relation.TYPE_PARENT, "Parent");
		relationLabels.put(CommonDataKinds.Relation.TYPE_PARTNER, "Partner");
		relationLabels.put(CommonDataKinds.Relation.TYPE_REFERRED_BY, "referred by");
		relationLabels.put(CommonDataKinds.Relation.TYPE_RELATIVE, "Relative");
		relationLabels.put(CommonDataKinds.Relation.TYPE_SISTER, "Sister");
		relationLabels.put(CommonDataKinds.Relation.TYPE_SPOUSE, "Spouse");
	}


	/**
	 * Tries the lower-cased relation, then the same text with its four-character wrapper removed
	 * from each end; a null or unknown relation gives 0. Example: _$!<Mother>!$_ lower-cases to
	 * _$!<mother>!$_, misses, and its inner mother yields TYPE_MOTHER.
	 */
	public static int relationCode(String relation)
	{
		Integer code = null;

		if(relation != null)
		{
			relation = relation.toLowerCase();
			code = relationCodes.get(relation);
			if(code == null && relation.startsWith("_$!<") && relation.endsWith(">!$_"))
				code = relationCodes.get(relation.toLowerCase().substring(4, relation.length() - 4));
		}

		return (code != null) ? code : 0;
	}


	public static String relationLabel(int code, String label)
	{
		// Code 0 returns the given label; any other code returns its stored label, which is null
		// for a code not in relationLabels.
		return (code != 0) ? relationLabels.get(code) : label;
	}


	/**
	 * Removes four characters from each end only when both the prefix and the suffix match; other
	 * input, including null, is returned unchanged.
	 */
	public static String stripWrapper(String relation)
	{
		if(relation == null)
			return null;

		if(relation != null && relation.startsWith("_$!<") && relation.endsWith(">!$_"))
			relation = relation.substring(4, relation.length() - 4);

		return relation;
	}


	/**
	 * Ignores its argument and always returns TYPE_CUSTOM.
	 */
	public static int fallbackCode(String val)
	{
		return CommonDataKinds.Relation.TYPE_CUSTOM;
	}

	public static String formatTypes(Set<String> types)
	{
		return "";
	}


	@Override
	public Integer toCode(Set<String> types)
	{
		return CommonDataKinds.Relation.TYPE_CUSTOM;
	}

	@Override
	public Set<String> toTypes(Integer type)
	{
		// A new set is built on each call, so callers may modify it without affecting later
		// results.
		return new HashSet<String>();
	}

	@Override
	public boolean isKnownType(String type)
	{
		return false;
	}
}
