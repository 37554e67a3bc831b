/*
 * Turns a buffered DAV request into an HTTP request carrying the DAV method name, the URI and an
 * optional Depth header, and sends it with the shared client. The raw response goes to the given
 * handler, which builds the result and may throw for the status or for a body it can't read.
 */
package app.core.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import app.core.client.ResponseHandlers;
import app.core.client.entity.BufferedEntity;
import app.core.client.errors.HttpStatusException;
import app.core.client.errors.RequestFailedException;
import app.core.client.errors.ResponseFailedException;
import app.core.dav.MultistatusResult;
import app.core.dav.requests.DavRequest;


/**
 * Sends WebDAV requests with an {@link HttpClient}.
 */
public final class RequestExecutor
{
	private final HttpClient httpClient;


	public RequestExecutor(HttpClient httpClient)
	{
		this.httpClient = httpClient;
	}


	/**
	 * Sends the request of the given entity to the given URI and reads the response with the given handler.
	 */
	public MultistatusResult execute(URI uri, BufferedEntity entity, ResponseHandlers handler) throws RequestFailedException, ResponseFailedException,
		HttpStatusException
	{
		final DavRequest<?> request = entity.getRequest();
		// HttpEntityEnclosingRequestBase leaves getMethod abstract, so this subclass reports the
		// DAV method name, like PROPFIND, on the request line.
		HttpEntityEnclosingRequestBase httpRequest = new HttpEntityEnclosingRequestBase()
		{
			@Override
			public String getMethod()
			{
				return request.getMethod().name;
			}
		};
		httpRequest.setURI(uri);
		// A null Depth means the request has no Depth header at all.
		if (request.getDepth() != null)
		{
			httpRequest.setHeader("Depth", request.getDepth().toString());
		}
		httpRequest.setEntity(entity);
		HttpResponse response;
		try
		{
			response = httpClient.execute(httpRequest);
		}
		catch (IOException e)
		{
			// Only I/O failures of the exchange are wrapped here, with the method and URI in the
			// message.
			throw new RequestFailedException(request.getMethod() + " " + uri + " failed", e);
		}
		return handler.handle(uri, request.getOptions(), response);
	}
}
