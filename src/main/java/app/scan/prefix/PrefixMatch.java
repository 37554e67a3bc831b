/*
 * Holds the text found for one PrefixDescriptor; two matches are equal only when their descriptors
 * are equal and their texts are equal or both null.
 */
package app.scan.prefix;

import app.scan.rule.ScanRule;
import app.scan.rule.ScanValue;

public final class PrefixMatch extends ScanValue<String> {
	protected String text;
	protected  PrefixDescriptor descriptor;

	public PrefixMatch(PrefixDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public ScanRule<String> getRule() {
		return descriptor;
	}

	public void setValue(String text) {
		this.text = text;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PrefixMatch)) {
			return false;
		}
		PrefixMatch ms = (PrefixMatch) o;
		return descriptor.equals(ms.descriptor) &&
			(text == null ? ms.text == null : text.equals(ms.text)) ;
	}

	@Override
	public int hashCode() {
		// Only text feeds the hash, which stays consistent with equals because equal matches have
		// equal text; null text hashes to 0.
		return text == null ? 0 : text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
