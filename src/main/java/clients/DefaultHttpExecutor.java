/*
 * Runs each request on a fresh DefaultHttpClient. It sets credentials, the user agent and
 * timeouts, lets the handler build the request for the URI and turn the response into the result,
 * and then shuts the client down. Nothing is shared between calls.
 */
package clients;

import h.a.j.f.a.q;
import h.a.j.n.m;

import http.HttpExecutor;
import http.ResponseHandler;

import httperrors.HttpStatusException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

import java.io.IOException;
import java.net.URI;


/**
 * An {@link HttpExecutor} on Apache HttpClient that answers authentication challenges with the given credentials, sends the given user
 * agent and follows redirects. A 401 that remains ends the request with an {@link HttpStatusException}.
 */
public final class DefaultHttpExecutor implements HttpExecutor
{
	private final q mCredentials;
	private final m mUserAgent;


	public DefaultHttpExecutor(q credentials, m userAgent)
	{
		mCredentials = credentials;
		mUserAgent = userAgent;
	}


	@Override
	public <T> T execute(URI uri, ResponseHandler<T> handler) throws IOException
	{
		StringBuilder userAgent = new StringBuilder();
		// mUserAgent.a writes into the builder, whose text becomes the User-Agent header.
		mUserAgent.a(userAgent);
		DefaultHttpClient client = new DefaultHttpClient();
		// AuthScope.ANY offers these credentials to every host, port and realm; the r() and f()
		// values of mCredentials become the user name and password.
		client.getCredentialsProvider().setCredentials(AuthScope.ANY,
			new UsernamePasswordCredentials(mCredentials.r().toString(), mCredentials.f().toString()));
		// Both timeouts are 10000 milliseconds: one for connecting and one for waiting on data.
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent.toString())
			.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000)
			.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		try
		{
			HttpUriRequest request = handler.request(uri);
			HttpResponse response = client.execute(request);
			// A 401 still present after the client has answered challenges ends the call before
			// the handler sees the response.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
			{
				throw new HttpStatusException(HttpStatus.SC_UNAUTHORIZED, uri.toString());
			}
			return handler.handle(response);
		}
		finally
		{
			// Runs after success and after exceptions alike, closing the connections, so the
			// handler must finish reading the body inside handle.
			client.getConnectionManager().shutdown();
		}
	}
}
