/*
 * Base class for a task that owns the filter whose output the engine routes back to its rule; run
 * casts the value to T unchecked and delegates to doRun.
 */
package app.scan.rule;

import app.filter.BufferedFilter;
import app.scan.ScanEngine;
import app.scan.ScanState;

public abstract class ScanTask<T>
{
	protected ScanState state;

	public abstract ScanRule<T> getRule();

	public abstract void onValue(ScanValue<T> result);

	@SuppressWarnings("unchecked")
	public void run(ScanValue<?> value, int position, ScanEngine scanEngine)
	{
		doRun((ScanValue<T>) value, position, scanEngine);
	}

	public abstract BufferedFilter getScanner();

	protected abstract void doRun(ScanValue<T> value, int position, ScanEngine scanEngine);
	
	public ScanState getState()
	{
		return state;
	}
}
