/*
 * Shared match step for prefix-style rules: subclasses supply how a value is read from a filter,
 * how it is stored, and whether a stored value completes the match.
 */
package app.scan.prefix;

import app.filter.BufferedFilter;
import app.scan.ScanState;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

import java.io.UnsupportedEncodingException;

public abstract class PrefixScanner<T> extends ScanRule<T> {
	protected String value;
	
	protected abstract String readValue(BufferedFilter filter) throws UnsupportedEncodingException;
	protected abstract void storeValue(ScanValue<T> scval, String value);
	protected abstract boolean isComplete();

	@Override
	protected boolean doMatch(ScanValue<T> scval, ScanTask<T> task, BufferedFilter filter, int offset) {
		ScanState state = task.getState();
		// In END the filter is the task's reader; the value is read, stored and passed to onValue,
		// and the result comes from isComplete either way.
		if (state == ScanState.END) {
			try {
				storeValue(scval,readValue(filter));
				task.onValue(scval);
			} catch (UnsupportedEncodingException e) {
				// a value that cannot be decoded is dropped
			}
			return isComplete();
		}
		// DEFAULT and START return true; any other state throws.
		if (state != ScanState.DEFAULT && state != ScanState.START) {
			throw new IllegalArgumentException("Unknown scanner. Scanner=" + filter);
		}
		return true;
	}
}
