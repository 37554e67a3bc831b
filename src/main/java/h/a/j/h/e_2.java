/*
 * Sends a request on a connection from the factory, writing a body only when there is a content
 * type. It then wraps the response so a handler can read it, and always disconnects afterwards.
 */
package h.a.j.h;

import h.a.j.a.a_2;
import h.a.j.a.c_2;
import h.a.j.a.d_2;
import h.a.j.b_2;
import h.a.j.h.a.ConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;


/**
 * Executes requests over the connections of a {@link ConnectionFactory}.
 */
public final class e_2 implements c_2
{
	private final ConnectionFactory mConnectionFactory;


	public e_2(ConnectionFactory connectionFactory)
	{
		mConnectionFactory = connectionFactory;
	}


	@Override
	public <T> T a(final URI uri, a_2<T> request) throws IOException, h.a.j.e.c_2
	{
		final HttpURLConnection connection = mConnectionFactory.a(uri);
		try
		{
			// Method and headers must be set before the connection opens; setRequestProperty
			// throws once connected.
			connection.setRequestMethod(request.a().a());
			for (Map.Entry<String, String> header : request.b().a().entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			String contentType = request.c().a();
			if (contentType != null)
			{
				// setDoOutput must precede getOutputStream, or POST bodies fail.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = connection.getOutputStream())
				{
					request.c().a(out);
				}
			}
			// getResponseCode sends the request and blocks until the response arrives.
			final b_2 status = new b_2(connection.getResponseCode());
			d_2 response = new d_2()
			{
				@Override
				public b_2 c()
				{
					return status;
				}


				@Override
				public String a(String header)
				{
					return connection.getHeaderField(header);
				}


				@Override
				public URI b()
				{
					return uri;
				}


				@Override
				public InputStream a() throws IOException
				{
					// For codes of 400 and above, getInputStream throws, so the body comes from
					// the error stream.
					return status.a() >= 400 ? connection.getErrorStream() : connection.getInputStream();
				}
			};
			return request.a(response).a(response);
		}
		finally
		{
			// The handler must read the response before returning, because its stream closes here.
			connection.disconnect();
		}
	}
}
