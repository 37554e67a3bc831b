package app.lib.http;

import org.apache.http.client.HttpClient;


/**
 * Holds an HTTP client made by {@link HttpClientFactory}.
 */
public final class HttpClientWrapper
{
	private final HttpClient mClient;


	HttpClientWrapper(HttpClient client)
	{
		mClient = client;
	}


	public HttpClient getClient()
	{
		return mClient;
	}
}
