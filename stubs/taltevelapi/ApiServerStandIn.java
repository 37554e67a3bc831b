/*
 * Stand-in for the TalteVel API server (the sponsoring ping of com.taltevel.android.core.services.ApiPinger), which is not rebuilt. It is a
 * licence-like check, so this stand-in REFUSES EVERY REQUEST, whatever it is sent: it answers 403 and only counts what it received. It
 * listens on 127.0.0.1 at the port of the setting taltevel_api_uri (res/values/strings_accounts.xml), through which the app reaches the API.
 */
package taltevelapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;


public final class ApiServerStandIn implements AutoCloseable
{
	private final HttpServer mServer;
	private final AtomicInteger mRequests = new AtomicInteger();


	/**
	 * Starts the stand-in at the host and port of the given API address, which must be on 127.0.0.1.
	 */
	public ApiServerStandIn(URI apiUri) throws IOException
	{
		if (!"127.0.0.1".equals(apiUri.getHost()))
		{
			throw new IllegalArgumentException("the API stand-in only runs on 127.0.0.1, not at " + apiUri);
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), apiUri.getPort()), 0);
		mServer.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody())
			{
				while (in.read() >= 0)
				{
					// the request is read and dropped
				}
			}
			mRequests.incrementAndGet();
			byte[] refusal = "{\"error\":\"not sponsored\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(403, refusal.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(refusal);
			}
		});
		mServer.start();
	}


	/**
	 * Returns the number of requests received (and refused).
	 */
	public int requests()
	{
		return mRequests.get();
	}


	@Override
	public void close()
	{
		mServer.stop(0);
	}
}
