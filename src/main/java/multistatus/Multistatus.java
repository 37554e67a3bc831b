package multistatus;

import java.util.Iterator;
import java.util.List;

import responses.DavResponse;


/**
 * The responses of a multistatus reply.
 */
public final class Multistatus implements Iterable<DavResponse>
{
	private final List<DavResponse> mResponses;


	public Multistatus(List<DavResponse> responses)
	{
		mResponses = responses;
	}


	@Override
	public Iterator<DavResponse> iterator()
	{
		return mResponses.iterator();
	}
}
