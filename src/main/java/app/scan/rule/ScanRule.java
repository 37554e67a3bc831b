/*
 * Base class for a rule that makes fresh values and tasks and tests a task's filter output;
 * matches casts the engine's wildcard-typed arguments to T unchecked and delegates to doMatch.
 */
package app.scan.rule;

import app.filter.BufferedFilter;
import app.filter.FilterListener;

/**
 * A processor.
 * 
 * @param <T>
 *            The type of the value.
 */
public abstract class ScanRule<T>
{
	public abstract ScanValue<T> createValue();

	public abstract ScanTask<T> createTask(FilterListener listener);

	@SuppressWarnings("unchecked")
	public boolean matches(ScanValue<?> value, ScanTask<?> task, BufferedFilter result, int position)
	{
		return doMatch((ScanValue<T>) value, (ScanTask<T>) task, result, position);
	}

	protected abstract boolean doMatch(ScanValue<T> value, ScanTask<T> task, BufferedFilter result, int position);
}
