/*
 * Holds a scan's results as unmodifiable views; the wrappers do not copy, so the engine's later
 * changes to the underlying collections remain visible.
 */
package app.scan;

import app.scan.range.TagRange;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanValue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Container class for scan results.
 * 
 */
public class ScanResult
{
	/**
	 * Closed ranges, in the order the engine closed them.
	 */
	public final List<TagRange> rules;
	public final Map<ScanRule<?>, List<ScanValue<?>>> valuesByRule;
	public final Map<ScanValue<?>, List<TagRange>> stagesByValue;

	public ScanResult(List<TagRange> rules, Map<ScanRule<?>, List<ScanValue<?>>> valuesByRule, Map<ScanValue<?>, List<TagRange>> stagesByValue)
	{
		this.rules = Collections.unmodifiableList(rules);
		this.valuesByRule = Collections.unmodifiableMap(valuesByRule);
		this.stagesByValue = Collections.unmodifiableMap(stagesByValue);
	}
}
