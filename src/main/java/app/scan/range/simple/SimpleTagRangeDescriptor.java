/*
 * Range rule with literal start and end keys and an optional limit passed to its filters.
 * createScanner builds a SimpleTagRangeScanner and createRange a SimpleTagRange, and matchRange
 * works out which of the scanner's two filters hit and writes the start or end offset into the
 * range.
 */
package app.scan.range.simple;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.scan.range.TagRange;
import app.scan.range.TagRangeDescriptor;
import app.scan.range.TagRangeScanner;
import app.scan.rule.ScanRule;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SimpleTagRangeDescriptor extends TagRangeDescriptor {
	private final String startKey;
	private final String endKey;
	private final Integer limit;
	private final Set<ScanRule<?>> keys;

	public SimpleTagRangeDescriptor(String startKey, String endKey, Integer limit) {
		this.startKey = startKey;
		this.endKey = endKey;
		this.limit = limit;
		keys = new HashSet<ScanRule<?>>();
	}

	/**
	 * Adds a rule to look for inside ranges; returning this lets calls be chained.
	 */
	public TagRangeDescriptor addKey(ScanRule<?> key) {
		keys.add(key);
		return this;
	}

	public TagRangeScanner createScanner(FilterListener listener) {
		try {
			return new SimpleTagRangeScanner(startKey,endKey,listener, this, limit);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Invalid encoding in key detected. startkey=" + startKey + ",endKey=" + endKey);
		}
	}

	public Set<ScanRule<?>> getKeys() {
		// Callers get a read-only view, so rules can be added only through addKey.
		return Collections.unmodifiableSet(keys);
	}

	public boolean matchRange(TagRange r, TagRangeScanner scaner, BufferedFilter steuer, long offset) {
		SimpleTagRangeScanner sscaner =((SimpleTagRangeScanner) scaner);
		SimpleTagRange range = (SimpleTagRange) r;
		// Identity comparison: the filter must be the scanner's own start or end object, or the
		// last branch throws.
		if (steuer == sscaner.getStartScanner()) {
			if (range.getEndOffset() != -1) {
				throw new IllegalStateException("StartScanner matched. endOffset must not be set before startOffset. Offset=" + offset);
			} else {
				// The offset points at the last byte of the start key, so the filter's output
				// length minus one is stepped back; for example, offset 20 with a 5-byte output
				// gives start 16.
				range.setStartOffset(offset - (steuer.output().length - 1));
			}
			return true;
		} else if (steuer == sscaner.getEndScanner()) {
			if (range.getStartOffset() == -1) {
				throw new IllegalStateException("EndScanner matched. endOffset must not be set before startOffset. Offset=" + offset);
			} else {
				// The end offset is stored as given, not adjusted, and returning false sets the
				// end hit apart from a start hit, which returns true.
				range.setEndOffset(offset);
			}
			return false;
		} else {
			throw new IllegalArgumentException("Unknown scanner. Scanner=" + steuer);
		}
	}

	public TagRange createRange() {
		return new SimpleTagRange(startKey, endKey, this);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SimpleTagRangeDescriptor - startKey=").append(startKey);
		sb.append(", endKey=").append(endKey);
		return sb.toString();
	}
}
