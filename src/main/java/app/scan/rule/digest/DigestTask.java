/*
 * Task whose filter is a LineFilter reporting to the given listener, starting in state START. When
 * a range closes, doRun ends a filter that is still running so it emits its last output. If the
 * filter is already done, it appends this task to the engine's pending list, so processTask runs
 * the task again. A FilterException from end is ignored.
 */
package app.scan.rule.digest;

import app.filter.BufferedFilter;
import app.filter.FilterException;
import app.filter.FilterListener;
import app.filter.LineFilter;
import app.scan.ScanEngine;
import app.scan.ScanState;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

/**
 * Create task for digest.
 *
 */
public class DigestTask extends ScanTask<byte[]>
{
	private final FilterListener source;
	private final DigestRule rule;
	private final LineFilter scanner;

	public DigestTask(FilterListener source, DigestRule rule)
	{
		this.source = source;
		this.rule = rule;
		this.scanner = new LineFilter(source);
		this.state = ScanState.START;
	}

	@Override
	public ScanRule<byte[]> getRule()
	{
		return rule;
	}

	@Override
	public void onValue(ScanValue<byte[]> result)
	{
	}

	@Override
	public BufferedFilter getScanner()
	{
		return scanner;
	}

	@Override
	protected void doRun(ScanValue<byte[]> value, int position, ScanEngine scanEngine)
	{
		try
		{
			if (scanner.isDone())
			{
				scanEngine.getPendingTasks().add(this);
			}
			else
			{
				scanner.end();
			}
		}
		catch (FilterException e)
		{
		}
	}
}
