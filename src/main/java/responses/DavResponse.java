package responses;

import java.net.URI;
import java.util.Map;


/**
 * One response of a multistatus: its href, its own status and the status of each property it reports.
 */
public final class DavResponse
{
	/**
	 * The property that tells the URL of the user's service: the current user principal.
	 */
	public final static String SERVICE_URL = "DAV:current-user-principal";

	private final URI mBase;
	private final URI mHref;
	private final int mStatus;
	private final Map<String, Integer> mPropertyStatus;


	public DavResponse(URI base, URI href, int status, Map<String, Integer> propertyStatus)
	{
		mBase = base;
		mHref = href;
		mStatus = status;
		mPropertyStatus = propertyStatus;
	}


	/**
	 * The URI the href of the response (which holds the given property) is relative to.
	 */
	public URI baseUri(String property)
	{
		return mBase;
	}


	public URI relativeUri()
	{
		return mHref;
	}


	/**
	 * The status of the response itself, -1 if it has none.
	 */
	public int status()
	{
		return mStatus;
	}


	/**
	 * The status of the given property, -1 if the response does not report it.
	 */
	public int propertyStatus(String property)
	{
		Integer status = mPropertyStatus.get(property);
		return status == null ? -1 : status;
	}
}
