/*
 * Filters get each byte through accept, then end after the last.
 */
package app.filter;

public abstract class StreamFilter {
	
	protected abstract void end() throws FilterException;
	protected abstract boolean accept(byte b);
		
}
