/*
 * Task for a regex rule, with the same steps as the prefix task: the first getScanner call gives
 * the prefix filter, the second gives the line reader, and onValue marks the task FINISHED.
 */
package app.scan.regex;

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

public class RegexScanner extends ScanTask<String> {
	private final String prefix;
	private final RegexDescriptor descriptor;
	private final StringMatchFilter keyScanner;
	private final LineFilter reader;

	public RegexScanner(String pr, FilterListener listener, RegexDescriptor d) throws UnsupportedEncodingException {
		prefix = pr;
		descriptor = d;
		keyScanner = new StringMatchFilter(prefix,listener);
		reader = new LineFilter(listener);
		state = ScanState.DEFAULT;
	}

	public ScanRule<String> getRule() {
		return descriptor;
	}

	public void onValue(ScanValue<String> scval) {
		state = ScanState.FINISHED;
	}

	/**
	 * State moves DEFAULT to START to END, and a call in END or FINISHED throws, so each task
	 * hands out each filter only once.
	 */
	public BufferedFilter getScanner() {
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

	public void doRun(ScanValue<String> scval, int offset, ScanEngine e) {
		// The reader is in use only in END state, so only then is it ended.
		if (state == ScanState.END) {
			try {
				reader.end();
			} catch(Exception ex) {
				// errors while ending the reader are ignored
			}
		}
	}
}
