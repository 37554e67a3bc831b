/*
 * Abstract result of one range match: start and end offsets plus the scan values collected inside
 * it.
 */
package app.scan.range;

import app.scan.rule.ScanValue;

import java.util.Set;

public abstract class TagRange {
	public abstract long getEndOffset();
	public abstract void addKey(ScanValue<?> key);
	public abstract Set<ScanValue<?>> getKeys();
	public abstract long getStartOffset();
}
