package lib.core.android.concurrent.tasks;

/**
 * A task that a pool keeps track of while it is pending or running, so it can be cancelled.
 */
public interface TrackedTask extends Runnable
{
	/**
	 * Asks the task to stop as soon as it can.
	 */
	public void cancel();
}
