/*
 * Asks a DAV server for the current user principal and turns the reply into a list of responses.
 * request builds a depth-0 PROPFIND whose body names only DAV:current-user-principal. handle
 * parses a 207 reply with the library's multistatus reader and collects every response it yields.
 * SERVICE_URL is the key that reads the principal's href out of those responses.
 */
package handlers;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.core.client.ResponseHandlers;
import app.core.client.errors.HttpStatusException;
import app.core.client.errors.ResponseFailedException;
import app.core.dav.ClientOptions;
import app.core.dav.MultistatusResult;
import app.dav.props.DavProperties;
import app.dav.props.Response;
import app.xml.handlers.ChildElementHandler;

import caldav.ClientSettings;

import http.ResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;


/**
 * A PROPFIND (depth 0) for the current user principal, read by {@link ResponseHandlers} into its responses. A reply other than 207
 * Multi-Status gives no responses.
 */
public final class MultistatusHandler implements ResponseHandler<List<Response>>
{
	/**
	 * The property that tells the URL of the user's service: the href of the current user principal.
	 */
	public final static ColumnKeys<URI> SERVICE_URL = ColumnKeys.of(AttributeName.of("DAV:", "current-user-principal"),
		new ChildElementHandler<>(DavProperties.hrefProp));


	@Override
	public HttpUriRequest request(URI uri)
	{
		return RequestBuilder.create("PROPFIND")
			.setUri(uri)
			.addHeader("Depth", "0")
			.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\"><d:prop><d:current-user-principal/></d:prop></d:propfind>",
				ContentType.create("application/xml", "UTF-8")))
			.build();
	}


	@Override
	public List<Response> handle(HttpResponse response) throws IOException
	{
		List<Response> responses = new ArrayList<>();
		// Any other status, or a 207 without a body, yields an empty list rather than an
		// exception.
		if (response.getStatusLine().getStatusCode() != 207 || response.getEntity() == null)
		{
			return responses;
		}
		// Hrefs are resolved against Content-Location when the server sends it; without that
		// header an empty relative URI is used as the base.
		URI base = URI.create(response.getFirstHeader("Content-Location") == null ? "" : response.getFirstHeader("Content-Location").getValue());
		try
		{
			MultistatusResult result = ResponseHandlers.create().handle(base, new ClientOptions(new ClientSettings()), response);
			// Drains the result one response at a time until it reports none left, keeping the
			// server's order.
			while (result.hasResponses())
			{
				responses.add(result.nextResponse(null));
			}
		}
		catch (ResponseFailedException | HttpStatusException e)
		{
			// Parser and status errors are wrapped so that handle only throws IOException, as
			// ResponseHandler declares.
			throw new IOException("Invalid multistatus", e);
		}
		return responses;
	}
}
