package h.a.i;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The entity of a request.
 */
public interface RequestEntity
{
	public MediaType getContentType();


	/**
	 * Returns the length of the content, or -1 if it's not known in advance.
	 */
	public long getContentLength();


	/**
	 * Writes the content to the given stream.
	 */
	public void a(OutputStream out) throws IOException;
}
