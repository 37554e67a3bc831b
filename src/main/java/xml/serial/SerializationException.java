/*
 * Checked exception for failures while configuring the serializer or writing a document, usually
 * wrapping the underlying cause.
 */
package xml.serial;

@SuppressWarnings("serial")
public class SerializationException extends Exception {

	public SerializationException(String message) {
		super(message);
	}
	
	public SerializationException(String message, Throwable e) {
		super(message, e);
	}
}
