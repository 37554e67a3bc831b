package org.dmfs.android.davpush.client;

import java.net.URI;
import java.util.Map;

/**
 * The settings for a single transport, including all transport specific attributes.
 * 
 */
public class TransportSettings implements h.a.A.b.b_2
{
	/**
	 * Also acts as the merger that builds these objects while a transport element is parsed.
	 */
	public final static h.a.A.a.c_2<TransportSettings> FACTORY = new TransportMerger();

	/**
	 * The URI of the default transport.
	 */
	public final static URI ANY_TRANSPORT = URI.create("http://push.example/any-transport");

	/**
	 * The URI that identifies this transport.
	 */
	URI uri = ANY_TRANSPORT;

	/**
	 * The refresh interval of this transport in seconds as sent by the server.
	 */
	int expiration = 1209600;

	/**
	 * The serialized map of transport data.
	 */
	Map<h.a.A.b_2<?>, Object> properties;


	/**
	 * Retrieves a transport specific property.
	 * 
	 * @param key
	 *            The key that identifies the property.
	 * @return The value of the property.
	 */
	public <T> T get(h.a.A.b_2<T> key)
	{
		// Returns null when no transport data was received, as well as when the key is absent.
		if (properties == null)
		{
			return null;
		}
		return (T) properties.get(key);
	}


	/**
	 * Resets this transport settings object. After this call this object is in the same state as a newly created object.
	 */
	@Override
	public void a()
	{
		uri = ANY_TRANSPORT;
		expiration = 1209600;
		// The map instance is kept but emptied, so a reused object doesn't keep data from an
		// earlier transport.
		if (properties != null)
		{
			properties.clear();
		}
	}


	/**
	 * Returns the expiration time in milliseconds.
	 * 
	 * @return expiration time in ms
	 */
	public int getExpirationMillis()
	{
		// The default of 1209600 seconds (14 days) gives 1209600000 ms.
		return expiration * 1000;
	}


	/**
	 * Returns the URI of this transport.
	 * 
	 * @return The transport URI.
	 */
	public URI getTransportUri()
	{
		return uri;
	}
}
