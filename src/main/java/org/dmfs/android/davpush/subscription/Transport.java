package org.dmfs.android.davpush.subscription;

import app.client.xml.serializer.Serializer;
import java.net.URI;

/**
 * Data structure to hold the transport of a dav push subscription.
 * 
 */
public class Transport
{
	/**
	 * Both fields are final, so one instance can be serialized as often as needed.
	 */
	public final static Serializer<Transport> SERIALIZER = new TransportSerializer();

	public final URI transportUri;

	public final String clientData;


	/**
	 * Init's the transport.
	 * 
	 * @param transportUri
	 *            An URI that identifies the transport.
	 * @param clientData
	 *            The client data that's included in push trigger.
	 */
	public Transport(URI transportUri, String clientData)
	{
		this.transportUri = transportUri;
		this.clientData = clientData;
	}
}
