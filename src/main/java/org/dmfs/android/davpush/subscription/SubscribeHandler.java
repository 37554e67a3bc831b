/*
 * Sends a SubscribeRequest as a RequestBody and picks a parser by status code. A 200 body is
 * drained and gives null. A 404 body is read as JSON into the set under error.invalid_topics. A
 * 403 body is parsed as DAV-Push XML once its entity passes the check against
 * RequestBody.CONTENT_TYPE.
 */
package org.dmfs.android.davpush.subscription;

import h.a.i.ResponseParser;
import h.a.i.ResponseEntities;

import java.util.Set;

/**
 * A response handler for subscribe requests. It returns a {@link Set} of invalid topics.
 * 
 */
public class SubscribeHandler implements h.a.i.ClientRequest<Set<String>>
{
	private final SubscribeRequest request;

	/**
	 * Shared across 403 responses; ErrorResponseParser keeps no fields.
	 */
	private final ErrorResponseParser errorParser = new ErrorResponseParser();


	public SubscribeHandler(SubscribeRequest request)
	{
		this.request = request;
	}


	@Override
	public h.a.i.RequestEntity a()
	{
		return new RequestBody(request);
	}


	@Override
	public ResponseParser<Set<String>> a(h.a.i.ClientResponse aResponse) throws h.a.i.a.ProtocolViolationException
	{
		if (aResponse.getStatusCode() == 200)
		{
			// everything is fine
			return new EmptyResponseParser(this);
		}
		else if (aResponse.getStatusCode() == 404)
		{
			return new InvalidTopicsParser(this);
		}
		else if (aResponse.getStatusCode() == 403)
		{
			h.a.i.ResponseEntity entity = aResponse.a();
			if (!ResponseEntities.a(entity, RequestBody.CONTENT_TYPE))
			{
				ResponseEntities.b(entity);
				// A 403 whose entity fails the content type check ends in this exception, not in a
				// parse.
				throw new h.a.i.a.ProtocolViolationException("invalid content type: " + entity.getContentType());
			}
			// DAV PUsh error response
			return errorParser;
		}
		// Any other status code yields no parser.
		return null;
	}


	@Override
	public void a(h.a.i.OutgoingRequest aResponse)
	{
	}


	@Override
	public h.a.i.RequestMethod getMethod()
	{
		return h.a.i.RequestMethod.d;
	}
}
