package xml.writer;

/**
 * indicates an illegal writer state.
 *
 */
public class WriterStateException extends Exception {
	
	/**
	 * Thrown when a node is written or closed out of its state order.
	 */
	public WriterStateException(String message) {
		super(message);
	}
}
