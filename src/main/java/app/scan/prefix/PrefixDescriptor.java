/*
 * Rule that pairs a prefix string with its task and value types: createTask builds a
 * PrefixKeyScanner for the stored prefix, createValue builds a PrefixMatch, and the inherited
 * doMatch calls readValue and storeValue when the task is in END state.
 */
package app.scan.prefix;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.filter.LineFilter;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

import java.io.UnsupportedEncodingException;

public class PrefixDescriptor extends PrefixScanner<String> {

	public PrefixDescriptor(String prefix) {
		value = prefix;
	}

	public ScanValue<String> createValue() {
		return new PrefixMatch(this);
	}

	public ScanTask<String> createTask(FilterListener listener) {
		try {
			return new PrefixKeyScanner(value,listener,this);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Invalid encoding in prefix detected. prefix=" + value);
		}
	}

	protected String readValue(BufferedFilter filter) throws UnsupportedEncodingException {
		// The cast assumes the filter handed in during END is the task's LineFilter reader.
		return ((LineFilter) filter).decodeText();
	}

	protected void storeValue(ScanValue<String> scval, String value) {
		scval.setValue(value);
	}

	protected boolean isComplete() {
		// doMatch returns this after storing a value, so every stored value yields false.
		return false;
	}
}
