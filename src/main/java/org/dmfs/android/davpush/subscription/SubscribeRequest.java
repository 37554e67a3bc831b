package org.dmfs.android.davpush.subscription;

import app.client.xml.serializer.Serializer;
import java.util.Set;

/**
 * A data object transferred to the subscribe method. It contains all inputs of a subscribe request.
 * 
 */
public class SubscribeRequest
{
	final static Serializer<SubscribeRequest> SERIALIZER = new SubscribeSerializer();

	/**
	 * May be null; the serializer then writes no topic elements.
	 */
	Set<String> topics;

	long expires;

	Transport transport;


	public SubscribeRequest(Transport transport, Set<String> topics, long expires)
	{
		this.transport = transport;
		this.topics = topics;
		this.expires = expires;
	}
}
