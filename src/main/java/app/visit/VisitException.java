/*
 * Checked exception that carries only a message, no cause.
 */
package app.visit;

public class VisitException extends Exception {

	public VisitException(String message) {
		super(message);
	}
	
}
