/*
 * Runs an in-process HTTP server that answers 401 with Basic and Bearer challenges until it
 * receives the exact Bearer header. It checks that the OAuth2 handler installed on the client
 * answers with the access token.
 */
package org.dmfs.android.authenticator.auth;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class OAuth2AuthHandlerTest
{
	/**
	 * A server that offers Basic first must still get the access token as Bearer.
	 */
	@Test
	public void answersBearerChallengeWithAccessToken() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean authorized = "Bearer a.b-c".equals(exchange.getRequestHeaders().getFirst("Authorization"));
			if (!authorized)
			{
				// Basic is offered before Bearer, so choosing by the order of the offers would
				// fail.
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"dav\"");
				exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"dav\"");
			}
			// -1 sends the response without a body.
			exchange.sendResponseHeaders(authorized ? 200 : 401, -1);
			exchange.close();
		});
		server.start();
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			// An expiry of Long.MAX_VALUE keeps the token from counting as expired.
			new OAuth2AuthHandler(new OAuth2AuthToken(RuntimeEnvironment.getApplication(), "a.b-c", Long.MAX_VALUE, null, null)).accept(client);

			HttpGet get = new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/calendars/");
			assertEquals(200, client.execute(get, response -> response.getStatusLine().getStatusCode()).intValue());
		}
		finally
		{
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}
}
