package org.dmfs.norvavo.vcard;

import android.text.TextUtils;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ICalFormatException;
import norvavo.parser.exceptions.ValidationException;
import org.dmfs.utils.DecodingException;

/**
 * PHOTO property holding either inline binary image data or a URI, told apart by the VALUE
 * parameter in isInline().
 */
public class PhotoEntity extends VCardEntity {
	public PhotoEntity(ContentLine contentLine, TypeMapper typeMapper) {
		super(contentLine, typeMapper);
		try {
			line.validate();
			// A missing TYPE is filled from the detected image type, which is an empty string when
			// the data is neither JPEG nor PNG or the value is not inline.
			if (!line.hasParameter("TYPE")) {
				line.setParameter("TYPE", getImageType());
			}
		} catch (ValidationException e) {
			e.printStackTrace();
		} catch (DecodingException e) {
			e.printStackTrace();
		} catch (ICalFormatException e) {
			e.printStackTrace();
		}
		// use this entity as parameter mapper for PHOTO entities
		line.setParameterMapper(this);
	}

	public PhotoEntity(String group, String name, TypeMapper typeMapper, String uri) {
		super(new ContentLine(group, name), typeMapper);
		setUri(uri);
	}

	public PhotoEntity(String group, String name, TypeMapper typeMapper, byte[] inlineData) {
		super(new ContentLine(group, name), typeMapper);
		setImageData(inlineData);
	}

	/**
	 * Only JPEG and PNG are recognised, by their leading bytes; null, too short or other data
	 * gives an empty string.
	 */
	private static String detectImageType(byte[] data) {
		if (data == null) {
			return "";
		}
		// Java bytes are signed, so (byte) 0xFF reads as -1; masking with 0xFF is needed to
		// compare against 0xFF and 0x89.
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
			return "JPEG";
		}
		if (data.length >= 8 && (data[0] & 0xFF) == 0x89 && data[1] == 0x50 && data[2] == 0x4E && data[3] == 0x47 && data[4] == 0x0D && data[5] == 0x0A && data[6] == 0x1A && data[7] == 0x0A) {
			return "PNG";
		}

		return "";

	}

	@Override
	public String parameterName(String value) {

		if ("JPEG".equalsIgnoreCase(value) || "PNG".equalsIgnoreCase(value)) {
			// if we find "JPEG" or "PNG" we assume the user meant that as the type for inline binary data
			return "TYPE";
		}

		if ("BINARY".equalsIgnoreCase(value) || "URI".equalsIgnoreCase(value)) {
			// if we find "BINARY" or "URI" we assume the user meant that as the value type of the property
			return "VALUE";
		}

		// else we don't know what the user meant in this case.
		return null;
	}

	/**
	 * TYPE is added even when detection yields an empty string.
	 */
	public void setImageData(byte[] data) {
		line.setBinaryValue(data);
		try {
			line.addParameter("TYPE", detectImageType(data));
			line.addParameter("VALUE", "BINARY");
		} catch (ICalFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * TYPE is removed so an image type left over from inline data does not stay on a URI value.
	 */
	public void setUri(String uri) {
		line.setValue(uri);
		try {
			line.removeParameter("TYPE");
			line.addParameter("VALUE", "URI");
		} catch (ICalFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null whenever the value is a URI, see isInline().
	 */
	public byte[] getImageData() {
		if (isInline()) {
			return line.getBinaryValue();
		}
		else {
			return null;
		}
	}

	/**
	 * Prefers an explicit TYPE; falls back to detecting it from inline data, giving an empty
	 * string for URI values.
	 */
	public String getImageType() {
		// return the type parameter, if available
		String type = line.getParameter("TYPE");
		if (!TextUtils.isEmpty(type)) {
			return type;
		}
		// otherwise the image type is detected from the image data
		return detectImageType(getImageData());
	}

	public String getUri() {
		if (!isInline()) {
			return line.getValue();
		}
		else {
			return null;
		}
	}

	/**
	 * A data URI (vCard 4.0) or no VALUE parameter means inline. Otherwise the value is inline only
	 * if VALUE is not URI and the value is present and not an http or https URL.
	 */
	public boolean isInline() {
		String valueType = line.getParameter("VALUE");
		String value = line.getUriValue();
		if (TextUtils.isEmpty(valueType) || value != null && value.startsWith("data:")) {
			return true;
		}

		// an explicit URI value type, a missing value or a URL is not inline data
		if ("URI".equalsIgnoreCase(valueType) || value == null || value.startsWith("http://") || value.startsWith("https://")) {
			return false;
		}

		return true;
	}
}
