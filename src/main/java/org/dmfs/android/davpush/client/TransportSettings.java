package org.dmfs.android.davpush.client;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.Resettable;
import app.client.xml.serializer.Serializer;
import java.net.URI;
import java.util.Map;

/**
 * The settings for a single transport, including all transport specific attributes.
 * 
 */
public class TransportSettings implements Resettable
{
	/**
	 * Also acts as the merger that builds these objects while a transport element is parsed.
	 */
	public final static Serializer<TransportSettings> FACTORY = new TransportMerger();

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
	Map<ColumnKeys<?>, Object> properties;


	/**
	 * Retrieves a transport specific property.
	 * 
	 * @param key
	 *            The key that identifies the property.
	 * @return The value of the property.
	 */
	public <T> T get(ColumnKeys<T> key)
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
	public void reset()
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
		return (int) Math.min(expiration * 1000L, Integer.MAX_VALUE);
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
