package h.a.j.h.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;


/**
 * Opens the connections of the HTTP executor.
 */
public interface ConnectionFactory
{
	HttpURLConnection a(URI uri) throws IOException;
}
