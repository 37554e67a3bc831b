package app.core.dav;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.HttpEntity;

import app.dav.props.MultiStatus;
import app.dav.props.Response;


/**
 * The responses of a multistatus. {@link #release()} frees the connection the multistatus was received on.
 */
public final class MultistatusResult
{
	private final Iterator<Response> responses;
	private final HttpEntity entity;


	public MultistatusResult(MultiStatus multiStatus, HttpEntity entity)
	{
		this.responses = multiStatus.getResponses() == null ? Collections.<Response> emptyIterator() : multiStatus.getResponses().iterator();
		this.entity = entity;
	}


	public boolean hasResponses()
	{
		return responses.hasNext();
	}


	/**
	 * Returns the next response. Responses are read completely before they are handed out, so a response to fill again (
	 * <code>recycle</code>) is not needed and may be <code>null</code>.
	 */
	public Response nextResponse(Response recycle)
	{
		return responses.next();
	}


	@SuppressWarnings("deprecation")
	public void release()
	{
		try
		{
			if (entity != null)
			{
				entity.consumeContent();
			}
		}
		catch (IOException e)
		{
			// the connection is closed then
		}
	}
}
