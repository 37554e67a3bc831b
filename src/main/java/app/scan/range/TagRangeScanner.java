/*
 * Abstract holder of the filters a range search switches between, with a reset back to its first
 * state.
 */
package app.scan.range;

import app.filter.BufferedFilter;

public abstract class TagRangeScanner {
	public abstract BufferedFilter getCurrentScanner();
	public abstract BufferedFilter getNextScanner();
	public abstract TagRangeDescriptor getDescriptor();
	public abstract void reset();
}
