/*
 * Range bounded by a start key and an end key, holding offsets written by
 * SimpleTagRangeDescriptor.matchRange and a set of scan values found inside it.
 */
package app.scan.range.simple;

import app.scan.range.TagRange;
import app.scan.range.TagRangeDescriptor;
import app.scan.rule.ScanValue;

import java.util.HashSet;
import java.util.Set;

public class SimpleTagRange extends TagRange {
	private final String startKey;
	private final String endKey;
	private long startOffset;
	private long endOffset;
	private final Set<ScanValue<?>> keys;

	public SimpleTagRange(String startKey, String endKey, TagRangeDescriptor tagRangeDescriptor) {
		this.startKey = startKey;
		this.endKey = endKey;
		// -1 marks an offset that is not set yet; matchRange checks these values to reject an end
		// hit before a start hit.
		startOffset = -1;
		endOffset = -1;
		// A HashSet, so values that are equal by their equals method are kept only once.
		keys = new HashSet<ScanValue<?>>();
	}

	public long getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(long bufferOffset) {
		endOffset = bufferOffset;
	}

	public void addKey(ScanValue<?> key) {
		keys.add(key);
	}

	public Set<ScanValue<?>> getKeys() {
		// Returns the live set, so changes made by callers alter this range.
		return keys;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public long getStartOffset() {
		return startOffset;
	}

    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SimpleTagRange - startOffset=").append(startOffset);
		sb.append(", endOffset=").append(endOffset);
		sb.append(", startKey=").append(startKey).append(", endKey=").append(endKey);
		return sb.toString();
	}

}
