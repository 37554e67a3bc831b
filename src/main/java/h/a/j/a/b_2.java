package h.a.j.a;

import java.io.IOException;
import java.io.OutputStream;


/**
 * The entity (body) of a request.
 */
public interface b_2
{
	/**
	 * Returns the content type or <code>null</code> if there is no entity.
	 */
	String a();

	void a(OutputStream out) throws IOException;
}
