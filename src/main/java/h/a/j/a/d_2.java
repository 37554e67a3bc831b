package h.a.j.a;

import h.a.j.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;


/**
 * An HTTP response.
 */
public interface d_2
{
	/**
	 * Returns the status.
	 */
	b_2 c();

	/**
	 * Returns the value of the given header or <code>null</code>.
	 */
	String a(String header);

	/**
	 * Returns the {@link URI} the request was sent to.
	 */
	URI b();

	/**
	 * Returns the body.
	 */
	InputStream a() throws IOException;
}
