/*
 * Holds the captured text for one RegexDescriptor; two matches are equal when their descriptors
 * are equal and their texts are equal or both null.
 */
package app.scan.regex;

import app.scan.prefix.PrefixScanner;
import app.scan.rule.ScanValue;

public class RegexMatch extends ScanValue<String> {
	private String text;
	private RegexDescriptor descriptor;

	public RegexMatch(RegexDescriptor descriptor) {
		this.descriptor = descriptor;
	}


	public PrefixScanner<String> getRule() {
		return descriptor;
	}

	public void setValue(String value) {
		text = value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RegexMatch)) {
			return false;
		}
		RegexMatch ms = (RegexMatch) o;
		return descriptor.equals(ms.descriptor) &&
				(text == null ? ms.text == null : text.equals(ms.text));
	}

	/**
	 * Only text feeds the hash, which agrees with equals; null text hashes to 0.
	 */
	public int hashCode() {
		return text == null ? 0 : text.hashCode();
	}

	public String toString() {
		return text;
	}
}
