/*
 * Abstract range rule: it builds scanner and range objects, lists the rules sought inside a range,
 * and in matchRange applies a filter hit to a range.
 */
package app.scan.range;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.scan.rule.ScanRule;

import java.util.Set;

public abstract class TagRangeDescriptor {
	public abstract TagRangeScanner createScanner(FilterListener listener);
	public abstract Set<ScanRule<?>> getKeys();
	public abstract boolean matchRange(
			TagRange range, TagRangeScanner scanner, BufferedFilter filter, long bufferOffset);
	public abstract TagRange createRange();
}
