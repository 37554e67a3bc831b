package h.a.i;

/**
 * An HTTP response.
 */
public interface ClientResponse
{
	public int getStatusCode();


	/**
	 * Returns the response entity, or <code>null</code> if there is none.
	 */
	public ResponseEntity a();
}
