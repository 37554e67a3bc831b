/*
 * Checked exception raised when a namespace URI is empty.
 */
package xml.writer;

public class InvalidNamespaceException extends Exception {
	
	public InvalidNamespaceException(String message) {
		super(message);
	}
}
