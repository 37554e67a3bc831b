/*
 * Switches between two StringMatchFilter objects, one for the start key and one for the end key,
 * with state START or END telling which one is current. getNextScanner flips the state and returns
 * the other filter, and reset clears both filters and goes back to START.
 */
package app.scan.range.simple;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.filter.StringMatchFilter;
import app.scan.ScanState;
import app.scan.range.TagRangeDescriptor;
import app.scan.range.TagRangeScanner;

import java.io.UnsupportedEncodingException;

public class SimpleTagRangeScanner extends TagRangeScanner {
	private final String startKey;
	private final String endKey;
	private ScanState state;
	private final SimpleTagRangeDescriptor descriptor;
	private final StringMatchFilter startScanner;
	private final StringMatchFilter endScanner;

	public SimpleTagRangeScanner(
			String startKey, String endKey, FilterListener listener,
			SimpleTagRangeDescriptor descriptor,Integer limit) throws UnsupportedEncodingException {
		this.startKey = startKey;
		this.endKey = endKey;
		state = ScanState.START;
		this.descriptor = descriptor;
		startScanner = new StringMatchFilter(startKey, listener, limit,true);
		// Only the start filter emits its match, and matchRange reads that output's length to find
		// where the start key began.
		startScanner.setEmitMatch(true);
		endScanner = new StringMatchFilter(endKey, listener, limit,true);
	}

	public BufferedFilter getCurrentScanner() {
		if (state == ScanState.START) {
			return startScanner;
		}
		// Any state other than START or END throws, although this class sets only those two.
		if (state != ScanState.END) {
			throw new IllegalStateException("Invalid state in getCurrentScanner! State=" + state);
		}
		return endScanner;
	}

	public BufferedFilter getNextScanner() {
		if (state == ScanState.START) {
			state = ScanState.END;
			return endScanner;
		} else {
			state = ScanState.START;
			return startScanner;
		}
	}

	public TagRangeDescriptor getDescriptor() {
		return descriptor;
	}

	public void reset() {
		startScanner.reset();
		endScanner.reset();
		state = ScanState.START;
	}

	public BufferedFilter getEndScanner() {
		return endScanner;
	}


	public BufferedFilter getStartScanner() {
		return startScanner;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SimpleTagRangeScanner - startKey=").append(startKey);
		sb.append(", endKey=").append(endKey);
		sb.append(", state=").append(state);
		return sb.toString();
	}
}
