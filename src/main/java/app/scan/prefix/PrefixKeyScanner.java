/*
 * Two-step task for a prefix rule: the first getScanner call hands out a StringMatchFilter for the
 * prefix, and the second hands out a LineFilter that reads what follows the prefix. The state
 * field moves DEFAULT to START to END, and onValue sets FINISHED once a value is stored.
 */
package app.scan.prefix;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.filter.LineFilter;
import app.filter.StringMatchFilter;
import app.scan.ScanState;
import app.scan.ScanEngine;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

import java.io.UnsupportedEncodingException;

public class PrefixKeyScanner extends ScanTask<String> {
	private final String prefix;
	private final PrefixDescriptor descriptor;
	private final StringMatchFilter keyScanner;
	private final LineFilter reader;
	private final String description;

	public PrefixKeyScanner(String pr, FilterListener listener, PrefixDescriptor d) throws UnsupportedEncodingException {
		prefix = pr;
		descriptor = d;
		keyScanner = new StringMatchFilter(prefix, listener);
		reader = new LineFilter(listener);
		state = ScanState.DEFAULT;
		StringBuffer sb = new StringBuffer();
		sb.append("PrefixedKeyScanner - prefix= ").append(prefix);
		description = sb.toString();
	}

	@Override
	public ScanRule<String> getRule() {
		return descriptor;
	}

	@Override
	public void onValue(ScanValue<String> scval) {
		state = ScanState.FINISHED;
	}

	@Override
	public BufferedFilter getScanner() {
		// Example: from DEFAULT this returns keyScanner and sets START; the next call returns
		// reader and sets END; a call in END or FINISHED throws.
		ScanState current = state;
		if (current == ScanState.DEFAULT) {
			state = ScanState.START;
			return keyScanner;
		}
		if (current != ScanState.START) {
			throw new IllegalStateException(this + " is finished. getNextScanner must not be called");
		}
		state = ScanState.END;
		return reader;
	}

	@Override
	protected void doRun(ScanValue<String> scval, int offset, ScanEngine e) {
		// The reader is in use only in END state, so only then is it ended.
		if (state == ScanState.END) {
			try {
				reader.end();
			} catch(Exception ex) {
				// errors while ending the reader are ignored
			}
		}
	}

	@Override
	public String toString() {
		return description;
	}
}
