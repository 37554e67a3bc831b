/*
 * Wraps another connection factory and applies fixed connect and read timeouts, in milliseconds,
 * to each connection it opens before returning it.
 */
package h.a.j.h.a.a;

import h.a.j.h.a.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;


/**
 * Sets the connect and read timeouts (milliseconds) of the connections of another factory.
 */
public final class a_2 implements ConnectionFactory
{
	private final ConnectionFactory mDelegate;
	private final int mConnectTimeout;
	private final int mReadTimeout;


	public a_2(ConnectionFactory delegate, int connectTimeout, int readTimeout)
	{
		mDelegate = delegate;
		mConnectTimeout = connectTimeout;
		mReadTimeout = readTimeout;
	}


	@Override
	public HttpURLConnection a(URI uri) throws IOException
	{
		HttpURLConnection connection = mDelegate.a(uri);
		// This runs before any connect, which the timeouts need. By HttpURLConnection rules, 0
		// means wait forever and a negative value throws IllegalArgumentException.
		connection.setConnectTimeout(mConnectTimeout);
		connection.setReadTimeout(mReadTimeout);
		return connection;
	}
}
