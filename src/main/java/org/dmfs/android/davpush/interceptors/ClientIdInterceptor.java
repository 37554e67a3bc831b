package org.dmfs.android.davpush.interceptors;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * An {@link HttpRequestInterceptor} that adds the client id to each request.
 * 
 */
public class ClientIdInterceptor implements HttpRequestInterceptor
{
	private final String clientId;


	/**
	 * 
	 * @param clientId
	 *            The ID of this client.
	 */
	public ClientIdInterceptor(String clientId)
	{
		this.clientId = clientId;
	}


	@Override
	public void process(HttpRequest request, HttpContext context)
	{
		request.setHeader("push-client-id", clientId);
	}
}
