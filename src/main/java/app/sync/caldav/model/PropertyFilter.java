package app.sync.caldav.model;

/**
 * Receives each response of a multistatus while it is parsed.
 */
public interface PropertyFilter
{
	/**
	 * Handles one response. A response the filter marks with {@link DavMultistatus#markHandled()} is not kept for
	 * {@link MultiStatusHandler#getResponses()}.
	 * 
	 * @return <code>false</code> to ignore all further responses.
	 */
	boolean handle(DavMultistatus multistatus);
}
