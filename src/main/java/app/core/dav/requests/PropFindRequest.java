/*
 * Builds a PROPFIND request whose body lists the properties to fetch, sent with the Depth given
 * here; the executor leaves the header out when that Depth is null.
 */
package app.core.dav.requests;

import app.client.xml.ColumnKeys;
import app.core.dav.ClientOptions;
import app.dav.props.DavProperties;
import app.dav.props.Depth;
import app.dav.props.PropFind;


/**
 * A PROPFIND request for a set of properties.
 */
public final class PropFindRequest extends DavRequest<PropFind>
{

	public PropFindRequest(ClientOptions options, Depth depth)
	{
		super(options, DavProperties.PROPFIND_METHOD, depth, DavProperties.propfindProp, new PropFind());
	}


	/**
	 * Adds the keys in the given order and returns this request, so calls can be chained; no keys
	 * leaves the body unchanged.
	 */
	public PropFindRequest addProperty(ColumnKeys<?>... keys)
	{
		for (ColumnKeys<?> key : keys)
		{
			body.addProperty(key);
		}
		return this;
	}
}
