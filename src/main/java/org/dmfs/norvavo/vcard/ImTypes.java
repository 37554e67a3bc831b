/*
 * Translates instant-messaging entries between vCard-style names and the integer protocol and type
 * codes of the Android Im data kind. The vCard-style names are X- property names, service and
 * protocol identifiers, and TYPE parameter sets. Every lookup reads static maps that are filled
 * once in the static blocks and not changed by any method here. protocolCode resolves a code from
 * a protocol id, then a service, then a type name, trying each first as given and then
 * case-folded. imLabel, serviceName, imService and servicePrefix go the other way and produce
 * names and prefixes. The instance methods implement TypeMapper for the HOME/WORK/OTHER subtype,
 * which is kept separate from the protocol.
 */
package org.dmfs.norvavo.vcard;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.dmfs.utils.StringUtils;

public class ImTypes implements TypeMapper
{
	/**
	 * Protocol code used for SIP, which has no code of its own in the
	 * ContactsContract.CommonDataKinds.Im contract.
	 */
	private static final int PROTOCOL_SIP = -2;

	/**
	 * Typecodes as defined by the ContactsContract.CommonDataKinds.Im content
	 * provider contract.
	 */
	private static final Map<String, Integer> typeCodeByName = new HashMap<String, Integer>();

	/**
	 * The inverted index to the above.
	 */
	private static final Map<Integer, String> nameByCode = new HashMap<Integer, String>();

	private static final Map<Integer, String> codeToLabel = new HashMap<Integer, String>();

	static
	{
		// Several names share one code, such as X-SKYPE and X-SKYPE-USERNAME, and services without
		// their own Android code go to PROTOCOL_CUSTOM, so nameByCode below is kept by hand rather
		// than inverted from this map.
		typeCodeByName.put("X-AIM", CommonDataKinds.Im.PROTOCOL_AIM);
		typeCodeByName.put("X-GADUGADU", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		typeCodeByName.put("X-GROUPWISE", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		typeCodeByName.put("X-ICQ", CommonDataKinds.Im.PROTOCOL_ICQ);
		typeCodeByName.put("X-JABBER", CommonDataKinds.Im.PROTOCOL_JABBER);
		typeCodeByName.put("X-MSN", CommonDataKinds.Im.PROTOCOL_MSN);
		typeCodeByName.put("X-SKYPE", CommonDataKinds.Im.PROTOCOL_SKYPE);
		typeCodeByName.put("X-SKYPE-USERNAME",
			CommonDataKinds.Im.PROTOCOL_SKYPE);
		typeCodeByName.put("X-TWITTER", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		typeCodeByName.put("X-YAHOO", CommonDataKinds.Im.PROTOCOL_YAHOO);
		typeCodeByName.put("X-QQ", CommonDataKinds.Im.PROTOCOL_QQ);

		nameByCode.put(CommonDataKinds.Im.PROTOCOL_AIM, "X-AIM");
		// A null value marks a code with no X- name; containsKey still returns true for it, so
		// imLabel treats it as known but falls through to the display name.
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_CUSTOM, null);
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_ICQ, "X-ICQ");
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_JABBER, "X-JABBER");
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_MSN, "X-MSN");
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_NETMEETING, null);
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_QQ, "X-QQ");
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_SKYPE, "X-SKYPE");
		nameByCode.put(CommonDataKinds.Im.PROTOCOL_YAHOO, "X-YAHOO");
	}

	/**
	 * The subtype codes as defined by the ContactsContract.CommonDataKinds.Im
	 * content provider contract.
	 */
	private static final Map<Set<String>, Integer> typeSetCodes = new HashMap<Set<String>, Integer>();
	private static final Map<Integer, Set<String>> codeTypeSets = new HashMap<Integer, Set<String>>();

	private static final Set<String> knownTypes;

	static
	{
		// Keys are whole sets compared with equals, so each PREF combination needs its own entry;
		// a set with any extra member finds nothing and toCode falls back to TYPE_OTHER.
		typeSetCodes.put(StringUtils.setOf("HOME"), CommonDataKinds.Im.TYPE_HOME);
		typeSetCodes.put(StringUtils.setOf("HOME", "PREF"),
			CommonDataKinds.Im.TYPE_HOME);

		typeSetCodes.put(StringUtils.setOf("WORK"), CommonDataKinds.Im.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("WORK", "PREF"),
			CommonDataKinds.Im.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("BUSINESS"),
			CommonDataKinds.Im.TYPE_WORK);
		typeSetCodes.put(StringUtils.setOf("BUSINESS", "PREF"),
			CommonDataKinds.Im.TYPE_WORK);

		typeSetCodes.put(StringUtils.setOf("OTHER"), CommonDataKinds.Im.TYPE_OTHER);
		typeSetCodes.put(StringUtils.setOf("OTHER", "PREF"),
			CommonDataKinds.Im.TYPE_OTHER);

		// Output sets leave PREF out, so {HOME, PREF} goes to TYPE_HOME and reads back as {HOME}.
		codeTypeSets.put(CommonDataKinds.Im.TYPE_HOME,
			StringUtils.setOf("HOME"));
		codeTypeSets.put(CommonDataKinds.Im.TYPE_OTHER,
			StringUtils.setOf("OTHER"));
		codeTypeSets.put(CommonDataKinds.Im.PROTOCOL_AIM,
			StringUtils.setOf("OTHER"));
		codeTypeSets.put(CommonDataKinds.Im.TYPE_WORK,
			StringUtils.setOf("WORK"));

		// Stored upper case; isKnownType upper-cases its argument before the lookup, and PREF is
		// not counted as known.
		knownTypes = StringUtils.setOf("HOME", "WORK", "OTHER",
			"BUSINESS");
	}

	/**
	 * Display names for services that only have PROTOCOL_CUSTOM, keyed by their X- name;
	 * serviceName reads this map.
	 */
	private static final Map<String, String> displayNames = new HashMap<String, String>();
	/**
	 * Keyed by upper-case display name so imLabel can turn a custom label such as Gadu-Gadu back
	 * into X-GADUGADU.
	 */
	private static final Map<String, String> upperNameToProperty = new HashMap<String, String>();

	static
	{
		displayNames.put("X-TWITTER", "Twitter");
		displayNames.put("X-GADUGADU", "Gadu-Gadu");
		displayNames.put("X-GROUPWISE", "Groupwise");

		upperNameToProperty.put("TWITTER", "X-TWITTER");
		upperNameToProperty.put("GADUGADU", "X-GADUGADU");
		upperNameToProperty.put("GADU-GADU", "X-GADUGADU");
		upperNameToProperty.put("GROUPWISE", "X-GROUPWISE");
	}

	private static final Map<String, Integer> fieldCodes = new HashMap<String, Integer>();
	private static final Map<Integer, String> codeToFieldName = new HashMap<Integer, String>();

	/**
	 * Keys are lower case; protocolCode tries an id as given and then lower-cased with the English
	 * locale.
	 */
	private static final Map<String, Integer> protocolIdCodes = new HashMap<String, Integer>();
	private static final Map<Integer, String> codeToProtocolId = new HashMap<Integer, String>();

	private static final Map<String, String> protocolDisplayNames = new HashMap<String, String>();
	private static final Map<String, String> upperToProtocolId = new HashMap<String, String>();

	static
	{
		protocolIdCodes.put("aim", CommonDataKinds.Im.PROTOCOL_AIM);
		protocolIdCodes.put("icq", CommonDataKinds.Im.PROTOCOL_ICQ);
		protocolIdCodes.put("gadugadu", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		protocolIdCodes.put("facebook", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		protocolIdCodes.put("jabber", CommonDataKinds.Im.PROTOCOL_JABBER);
		protocolIdCodes.put("msn", CommonDataKinds.Im.PROTOCOL_MSN);
		protocolIdCodes.put("skype", CommonDataKinds.Im.PROTOCOL_SKYPE);
		protocolIdCodes.put("yahoo", CommonDataKinds.Im.PROTOCOL_YAHOO);
		protocolIdCodes.put("qq", CommonDataKinds.Im.PROTOCOL_QQ);
		protocolIdCodes.put("irc", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		protocolIdCodes.put("googletalk", CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);

		protocolIdCodes.put("sip", PROTOCOL_SIP);

		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_AIM, "aim");
		// The null entry for PROTOCOL_CUSTOM makes imService fall through to the custom component
		// text.
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_CUSTOM, null);
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK, "googletalk");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_ICQ, "icq");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_JABBER, "jabber");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_MSN, "msn");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_NETMEETING, "netmeeting");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_QQ, "qq");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_SKYPE, "skype");
		codeToProtocolId.put(CommonDataKinds.Im.PROTOCOL_YAHOO, "yahoo");

		codeToProtocolId.put(PROTOCOL_SIP, "sip");

		protocolDisplayNames.put("facebook", "Facebook");
		protocolDisplayNames.put("gadugadu", "Gadu-Gadu");
		protocolDisplayNames.put("irc", "IRC");
		protocolDisplayNames.put("xmpp", "XMPP");

		upperToProtocolId.put("GADUGADU", "gadugadu");
		upperToProtocolId.put("GADU-GADU", "gadugadu");
		upperToProtocolId.put("FACEBOOK", "facebook");
		upperToProtocolId.put("IRC", "irc");
	}

	/**
	 * Maps a protocol id to the scheme that servicePrefix writes before a colon, e.g. yahoo gives
	 * ymsgr: and jabber gives xmpp:.
	 */
	private static final Map<String, String> serviceNames = new HashMap<String, String>();

	static
	{
		serviceNames.put("aim", "aim");
		serviceNames.put("icq", "icq");
		serviceNames.put("gadugadu", "x-apple");
		serviceNames.put("facebook", "xmpp");
		serviceNames.put("jabber", "xmpp");
		serviceNames.put("msn", "msn");
		serviceNames.put("skype", "skype");
		serviceNames.put("yahoo", "ymsgr");
		serviceNames.put("qq", "x-apple");
		serviceNames.put("googletalk", "xmpp");
		serviceNames.put("irc", "irc");
		serviceNames.put("netmeeting", "netmeeting");

		serviceNames.put("sip", "sip");
	}

	/**
	 * Several ids share the xmpp scheme (jabber, facebook, googletalk), and xmpp maps to
	 * PROTOCOL_CUSTOM here; protocolCode reads the protocol id first, so a specific id takes
	 * precedence over the scheme.
	 */
	private static final Map<String, Integer> serviceCodes = new HashMap<String, Integer>();

	static
	{
		serviceCodes.put("aim", CommonDataKinds.Im.PROTOCOL_AIM);
		serviceCodes.put("icq", CommonDataKinds.Im.PROTOCOL_ICQ);
		serviceCodes.put("irc", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		serviceCodes.put("msn", CommonDataKinds.Im.PROTOCOL_MSN);
		serviceCodes.put("netmeeting",
			CommonDataKinds.Im.PROTOCOL_NETMEETING);
		serviceCodes.put("sip", PROTOCOL_SIP);
		serviceCodes.put("skype", CommonDataKinds.Im.PROTOCOL_SKYPE);

		serviceCodes.put("xmpp", CommonDataKinds.Im.PROTOCOL_CUSTOM);
		serviceCodes.put("ymsgr", CommonDataKinds.Im.PROTOCOL_YAHOO);
	}

	/**
	 * Returns the first match in the order protocol id, service, type, each tried as given and
	 * then case-folded, and returns PROTOCOL_CUSTOM when nothing matches. Example: protocolId
	 * Skype misses the exact lookup, lower-cases to skype and returns PROTOCOL_SKYPE before
	 * service or type are read.
	 */
	public static final int protocolCode(String service, String protocolId,
		String type)
	{
		// A null or empty id goes straight to the service lookup.
		if(!TextUtils.isEmpty(protocolId))
		{
			if(protocolIdCodes.containsKey(protocolId))
			{
				return protocolIdCodes.get(protocolId);
			}
			else
			{
				protocolId = protocolId.toLowerCase(Locale.ENGLISH);
				if(protocolIdCodes.containsKey(protocolId))
					return protocolIdCodes.get(protocolId);
			}
		}

		// HashMap.containsKey accepts a null key and returns false here, so only the lower-casing
		// step below needs the null check.
		if(serviceCodes.containsKey(service))
			return serviceCodes.get(service);

		if(service != null)
		{
			service = service.toLowerCase(Locale.ENGLISH);
			if(serviceCodes.containsKey(service))
				return serviceCodes.get(service);
		}

		if(typeCodeByName.containsKey(type))
			return typeCodeByName.get(type);

		// A null type ends the search with PROTOCOL_CUSTOM before toUpperCase could throw.
		if(type == null)
			return CommonDataKinds.Im.PROTOCOL_CUSTOM;

		// Type names are stored as upper-case X- names, so x-icq becomes X-ICQ and yields
		// PROTOCOL_ICQ.
		type = type.toUpperCase(Locale.ENGLISH);
		if(typeCodeByName.containsKey(type))
			return typeCodeByName.get(type);

		if(displayNames.containsKey(type))
			return CommonDataKinds.Im.PROTOCOL_AIM;

		return CommonDataKinds.Im.PROTOCOL_CUSTOM;
	}

	/**
	 * Produces the name to write for a protocol code: the X- name when one exists, otherwise a
	 * name derived from the display name, or IM when there is none. Example: PROTOCOL_CUSTOM holds
	 * null, so with displayName twitter the upper-cased key TWITTER yields X-TWITTER.
	 */
	public static final String imLabel(int protocolCode, String displayName)
	{
		String protocolName = null;

		if(nameByCode.containsKey(protocolCode))
		{
			protocolName = nameByCode.get(protocolCode);

			if(protocolName != null)
				return protocolName;
		}

		// Codes missing from nameByCode and codes with a null entry both reach this point, and
		// without a display name they return the literal IM.
		if(displayName == null)
			return "IM";

		protocolName = upperNameToProperty.get(displayName);
		if(protocolName != null)
			return protocolName;

		protocolName = upperNameToProperty.get(displayName.toUpperCase(Locale.ENGLISH));
		if(protocolName != null)
			return protocolName;

		// An unmapped name is returned as given, with control characters 0x00-0x08 and 0x0A-0x1F,
		// the double quote and DEL removed; tab (0x09) is kept.
		return displayName.replaceAll(
			"[\\x00-\\x08\\x0A-\\x1F\\x22\\x7F]", "");
	}

	/**
	 * A known protocol id returns its display name. An unknown id is returned as is when there is
	 * no service; otherwise the service is looked up by X- name. A service that is itself a listed
	 * X- name without a display entry, such as X-AIM, yields null, and any other unmapped service
	 * is returned unchanged.
	 */
	public static final String serviceName(String service, String protocolId)
	{
		String serviceName = null;

		if(protocolId != null)
		{
			serviceName = protocolDisplayNames.get(protocolId);
			if(serviceName != null)
				return serviceName;

			serviceName = protocolDisplayNames.get(protocolId.toLowerCase(Locale.ENGLISH));
			if(serviceName != null)
				return serviceName;

			// When the id is unknown and a service is present, the service decides instead of the
			// raw id.
			if(service == null)
				return protocolId;
		}

		serviceName = displayNames.get(service);

		if(serviceName == null && service != null)
		{
			String upperService = service.toUpperCase(Locale.ENGLISH);
			serviceName = displayNames.get(upperService);

			if(serviceName == null && !typeCodeByName.containsKey(upperService))
				serviceName = service;
		}

		return serviceName;
	}

	/**
	 * A code with a non-null id in codeToProtocolId, SIP included, returns that id. Otherwise the
	 * component text is mapped by upper-case name (GADU-GADU gives gadugadu) or returned with the
	 * same characters stripped as in imLabel. A null component gives null.
	 */
	public static final String imService(int type, String component)
	{
		String protocolId = null;

		if(codeToProtocolId.containsKey(type))
		{
			protocolId = codeToProtocolId.get(type);

			if(protocolId != null)
				return protocolId;
		}

		if(component == null)
			return null;

		protocolId = upperToProtocolId.get(component);
		if(protocolId != null)
			return protocolId;

		protocolId = upperToProtocolId.get(component.toUpperCase(Locale.ENGLISH));
		if(protocolId != null)
			return protocolId;

		return component.replaceAll(
			"[\\x00-\\x08\\x0A-\\x1F\\x22\\x7F]", "");
	}

	/**
	 * Returns the scheme plus a colon for a listed protocol id, and an empty string for any other
	 * or null id, so the result is never null.
	 */
	public static String servicePrefix(String service)
	{
		if(serviceNames.containsKey(service))
			return serviceNames.get(service)
				+ ":";

		return "";
	}

	/**
	 * Returns true only for names listed in typeCodeByName that start with X-, compared
	 * upper-cased; a null argument throws NullPointerException from toUpperCase.
	 */
	public static final boolean isExtendedIm(String serviceName)
	{
		serviceName = serviceName.toUpperCase(Locale.ENGLISH);

		return typeCodeByName.containsKey(serviceName)
			&& serviceName.startsWith("X-");
	}

	/**
	 * A null set or any set not listed in typeSetCodes gives TYPE_OTHER, so {HOME, PREF} gives
	 * TYPE_HOME but {HOME, INTERNET} gives TYPE_OTHER.
	 */
	@Override
	public Integer toCode(Set<String> types)
	{
		if(types == null)
			return CommonDataKinds.Im.TYPE_OTHER;

		Integer code = typeSetCodes.get(types);
		return (code == null) ? CommonDataKinds.Im.TYPE_OTHER : code;
	}

	/**
	 * Null or unknown codes return the OTHER set. The returned set is the same instance held in
	 * codeTypeSets, so changing it changes later results.
	 */
	@Override
	public Set<String> toTypes(Integer type)
	{
		Set<String> typeSet;

		if(type != null)
		{
			typeSet = codeTypeSets.get(type);
			if(typeSet != null)
				return typeSet;
		}

		return codeTypeSets.get(CommonDataKinds.Im.TYPE_OTHER);
	}

	@Override
	public boolean isKnownType(String type)
	{
		// A null type throws NullPointerException.
		return knownTypes.contains(type.toUpperCase(Locale.ENGLISH));
	}
}
