/*
 * Builds a PROPPATCH request whose body collects the properties to set and the properties to
 * remove, filled by chained calls on one container.
 */
package app.core.dav.requests;

import app.client.xml.ColumnKeys;
import app.core.dav.ClientOptions;
import app.dav.props.DavProperties;
import app.dav.props.PropertyContainer;


/**
 * A PROPPATCH request that sets and removes properties.
 */
public final class PropPatchRequest extends DavRequest<PropertyContainer>
{

	public PropPatchRequest(ClientOptions options)
	{
		// The Depth is null, so the executor sends no Depth header for this request.
		super(options, DavProperties.PROPPATCH_METHOD, null, DavProperties.propertyupdateProp, new PropertyContainer());
	}


	/**
	 * The shared type parameter makes the value match its key at compile time; returns this
	 * request for chaining.
	 */
	public <T> PropPatchRequest setProperty(ColumnKeys<T> key, T value)
	{
		body.setProperty(key, value);
		return this;
	}


	public PropPatchRequest removeProperty(ColumnKeys<?> key)
	{
		body.markRemoved(key);
		return this;
	}
}
