package h.a.i;

import java.io.IOException;
import java.io.InputStream;

/**
 * The entity of a response.
 */
public interface ResponseEntity
{
	/**
	 * Returns the content type, or <code>null</code> if the response didn't name one.
	 */
	public MediaType getContentType();


	/**
	 * Returns the content, or <code>null</code> if there is none.
	 */
	public InputStream a() throws IOException;
}
