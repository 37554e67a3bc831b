package h.a.j.h.a;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;


/**
 * Opens plain {@link HttpURLConnection}s that leave redirects to the caller.
 */
public final class a_2 implements ConnectionFactory
{
	@Override
	public HttpURLConnection a(URI uri) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}
}
