/*
 * Flag that, once set by cancel, stays set; nothing clears it.
 */
package app.visit;

public class CancelFlag {
	
	private boolean cancelled = false;
	
	public void cancel() {
		cancelled = true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

}
