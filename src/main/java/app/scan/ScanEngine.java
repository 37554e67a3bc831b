/*
 * Runs a streaming scan over one input. build() creates a TagRangeScanner for each registered
 * descriptor, adds their filters to a FilterReader and pumps it, and the reader calls onFilterDone
 * as each filter finishes. Output from a range scanner goes to processNewScanner, which either
 * keeps the current range open and attaches one task per rule of the descriptor, or closes the
 * range, runs the active tasks, records their values against it and restarts the initial scanners.
 * Output from a task's filter goes to processTask, which creates or updates that task's value.
 */
package app.scan;

import app.filter.BufferedFilter;
import app.filter.FilterException;
import app.filter.FilterListener;
import app.filter.FilterReader;
import app.scan.range.TagRange;
import app.scan.range.TagRangeDescriptor;
import app.scan.range.TagRangeScanner;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanEngine implements FilterListener
{
	private final FilterReader reader;
	private final Set<TagRangeDescriptor> templates;
	/**
	 * Maps each filter handed out by a range scanner back to that scanner so onFilterDone can
	 * route its output; the first mapping for a filter is kept and entries are never removed.
	 */
	private final Map<BufferedFilter, TagRangeScanner> instancesByScanner;
	/**
	 * Maps each task's current filter to the task; removeTask drops its entries, and processTask
	 * rewrites the entry when a task moves to another filter.
	 */
	private final Map<BufferedFilter, ScanTask<?>> tasksByScanner;
	/**
	 * Closed ranges in the order they closed; handed to ScanResult.
	 */
	private final List<TagRange> matchedStages;
	private final Set<TagRangeScanner> initialInstances;
	/**
	 * Each task's value, created on the task's first output; cleared whenever a range match keeps
	 * the range open.
	 */
	private final Map<ScanTask<?>, ScanValue<?>> valueByTask;
	/**
	 * Tasks from the latest applyTask call that removeTask has not dropped; these run when the
	 * range closes.
	 */
	private final Set<ScanTask<?>> activeTasks;
	private final Map<ScanRule<?>, List<ScanValue<?>>> valuesByRule;
	private final Map<ScanValue<?>, List<TagRange>> stagesByValue;

	/**
	 * Copy of activeTasks made when a range closes, otherwise null; a task's doRun may append
	 * itself through getPendingTasks so that it runs again.
	 */
	private List<ScanTask<?>> pendingTasks;

	/**
	 * Range being matched; created on the first range-scanner output and set back to null when it
	 * closes.
	 */
	private TagRange activeStage;

	public ScanEngine(InputStream input)
	{
		reader = new FilterReader(input);
		templates = new HashSet<TagRangeDescriptor>();
		instancesByScanner = new HashMap<BufferedFilter, TagRangeScanner>();
		tasksByScanner = new HashMap<BufferedFilter, ScanTask<?>>();
		matchedStages = new ArrayList<TagRange>();
		initialInstances = new HashSet<TagRangeScanner>();
		valueByTask = new HashMap<ScanTask<?>, ScanValue<?>>();
		activeTasks = new HashSet<ScanTask<?>>();
		valuesByRule = new HashMap<ScanRule<?>, List<ScanValue<?>>>();
		stagesByValue = new HashMap<ScanValue<?>, List<TagRange>>();
	}

	/**
	 * Replaces the active tasks with one fresh task per rule key of the scanner's descriptor,
	 * registers each task's filter with the reader and, when bf is non-null, pipes bf into it.
	 */
	private void applyTask(TagRangeScanner tagScanner, BufferedFilter bf) throws FilterException
	{
		activeTasks.clear();
		Set<ScanTask<?>> newTasks = new HashSet<ScanTask<?>>();
		for (ScanRule<?> key : tagScanner.getDescriptor().getKeys())
		{
			newTasks.add(key.createTask(this));
		}

		for (ScanTask<?> t : newTasks)
		{
			BufferedFilter tagScannerRestricted = t.getScanner();

			if (bf != null)
			{
				bf.pipeTo(tagScannerRestricted);
			}
			reader.addFilter(tagScannerRestricted);

			tasksByScanner.put(tagScannerRestricted, t);
			activeTasks.add(t);
		}
	}

	private void runInitialTasks(BufferedFilter completed) throws FilterException
	{
		TagRangeScanner currentTagScanner = instancesByScanner.get(completed);

		// The scanner whose filter just finished advances to its next filter; every other one
		// reuses its current filter and is reset. At start completed is null, so no scanner
		// matches, all are reset and nothing is piped.
		for (TagRangeScanner trs : initialInstances)
		{
			boolean next = trs == currentTagScanner;
			BufferedFilter bf = next ? trs.getNextScanner() : trs.getCurrentScanner();
			reader.addFilter(bf);
			if (!instancesByScanner.containsKey(bf))
			{
				instancesByScanner.put(bf, trs); // map the scanner to its template instance
			}

			if (completed != null)
			{
				completed.pipeTo(bf);
			}

			if (!next)
			{
				trs.reset();
			}
		}
	}

	private void startAll() throws FilterException
	{
		runInitialTasks(null);
	}

	private void processTask(BufferedFilter completed) // TODO multithreaded processing
	{
		ScanTask<?> task = tasksByScanner.get(completed);
		ScanRule<?> currentKey = task.getRule();
		ScanValue<?> value = valueByTask.get(task);
		if (value == null)
		{
			value = currentKey.createValue();
			valueByTask.put(task, value);
			List<ScanValue<?>> values = valuesByRule.get(currentKey);
			if (values == null)
			{
				values = new ArrayList<ScanValue<?>>(1024);
				valuesByRule.put(currentKey, values);
			}
			values.add(value);// TODO thread-safe
		}

		if (currentKey.matches(value, task, completed, reader.getTotalBytes()))
		{
			BufferedFilter tagScannerRestricted = task.getScanner();
			if (!tasksByScanner.containsKey(tagScannerRestricted) && completed != tagScannerRestricted)
			{
				tasksByScanner.put(tagScannerRestricted, task);
				try {
					completed.pipeTo(tagScannerRestricted);
				} catch (FilterException e) {
					e.printStackTrace();
				}
				reader.addFilter(tagScannerRestricted);

				completed.reset();
				// compact the processor list
				reader.removeFilter(completed);
				tasksByScanner.remove(completed); // TODO thread-safe: maybe in synchronized module
			}
		}
		else
		{
			removeTask(task);
		}

		if (pendingTasks != null && !pendingTasks.isEmpty())
		{
			// A task can appear twice in pendingTasks when its doRun re-added it: for [A, B, A],
			// output from A removes the first A, the second A remains, so A runs again and keeps
			// its filter; otherwise the task is removed.
			ScanTask<?> nextTask = task;
			// we did not finish yet
			if (pendingTasks.size() == 1)
			{
				pendingTasks = null;
			}
			else
			{
				pendingTasks.remove(nextTask);
				if (pendingTasks.contains(nextTask))
				{
					nextTask.run(valueByTask.get(nextTask), reader.getTotalBytes(), this);
					return;
				}
			}
			removeTask(nextTask);
		}
	}

	private void registerTemplates()
	{
		for (TagRangeDescriptor template : templates)
		{
			initialInstances.add(template.createScanner(this));
		}
	}

	private void processNewScanner(BufferedFilter completed) throws FilterException
	{
		TagRangeScanner currentTagScanner = instancesByScanner.get(completed);
		TagRangeDescriptor currentTemplate = currentTagScanner.getDescriptor();
		if (activeStage == null)
		{
			activeStage = currentTemplate.createRange();
		}
		int pos = reader.getTotalBytes();

		// A false match closes the range; true keeps it open and restarts the filters from the
		// advanced scanner.
		if (!currentTemplate.matchRange(activeStage, currentTagScanner, completed, pos))
		{
			reader.removeFilter(completed);

			matchedStages.add(activeStage);

			pendingTasks = new ArrayList<ScanTask<?>>(activeTasks);
			for (ScanTask<?> task : activeTasks)
			{
				task.run(valueByTask.get(task), pos, this);
			}

			for (ScanValue<?> value : valueByTask.values())
			{
				activeStage.addKey(value);
				if (stagesByValue.get(value) == null)
				{
					stagesByValue.put(value, new ArrayList<TagRange>());
				}
				stagesByValue.get(value).add(activeStage);
			}
			activeStage = null;

			try {
				runInitialTasks(completed);
			} catch (FilterException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// revert the processor list to the original state.
			reader.clearFilters();
			valueByTask.clear();
			pendingTasks= null;

			// refresh the template instance
			BufferedFilter bf = currentTagScanner.getNextScanner();
			if (!instancesByScanner.containsKey(bf))
			{
				instancesByScanner.put(bf, currentTagScanner); // map the scanner to its template instance
			}

			reader.addFilter(bf);

			applyTask(currentTagScanner, completed);
		}
	}

	// public

	public ScanEngine addTemplate(TagRangeDescriptor template)
	{
		templates.add(template);
		return this;
	}

	/**
	 * Returns current pending tasks.
	 * 
	 * @return the pending tasks, or null if no more pending tasks.
	 */
	public List<ScanTask<?>> getPendingTasks()
	{
		return pendingTasks;
	}

	public void removeTask(ScanTask<?> task)
	{
		Iterator<Map.Entry<BufferedFilter, ScanTask<?>>> it = tasksByScanner.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<BufferedFilter, ScanTask<?>> entry = it.next();
			if (task == entry.getValue())
			{
				reader.removeFilter(entry.getKey());
				it.remove();
			}
		}
		activeTasks.remove(task);
	}

	/**
	 * Empty output is ignored, and a filter found in both maps is handled as a task. A
	 * FilterException from processNewScanner ends the process with status -1.
	 */
	@Override
	public void onFilterDone(BufferedFilter completed)
	{
		// discard empty results
		byte[] output = completed.output();
		if (output.length == 0)
		{
			return;
		}

		if (tasksByScanner.get(completed) != null)
		{
			try
			{
				processTask(completed);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (instancesByScanner.get(completed) != null)
		{
			try
			{
				processNewScanner(completed);
			}
			catch (FilterException e)
			{
				System.err.println("A scanner exception occured.");
				e.printStackTrace();
				System.exit(-1);
			}
		}
		else
		{
			throw new IllegalArgumentException("Unknown scanner: " + completed);
		}
	}

	public ScanResult build() throws IOException
	{
		registerTemplates();
		startAll();

		reader.pump();

		return new ScanResult(matchedStages, valuesByRule, stagesByValue);
	}
}
