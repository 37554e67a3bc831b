/*
 * Base for filters that collect bytes and raise a done flag, which fireIfDone reports to the
 * listener before resetting the filter.
 */
package app.filter;

public abstract class BufferedFilter extends StreamFilter {
	
	private boolean done = false;
	private FilterListener listener;
		
	public BufferedFilter(FilterListener listener) {
		this.listener = listener;
	}
	public abstract void pipeTo(BufferedFilter filter) throws FilterException;
	protected final void setDone(boolean done) {
		this.done = done;
	}
	public abstract byte[] output();
	
	public final boolean isDone() {
		return done;
	}
	
	/**
	 * The reset follows the callback, so a listener must read output() inside onFilterDone.
	 */
	protected void fireIfDone() {
		if (done && listener != null) {
			listener.onFilterDone(this);
			reset();
		}
	}
	
	public void reset() {
		done = false;
	}
	
}
