package org.dmfs.android.davpush.subscription;

import java.util.Set;

/**
 * A data object transferred to the subscribe method. It contains all inputs of a subscribe request.
 * 
 */
public class SubscribeRequest
{
	final static h.a.A.a.c_2<SubscribeRequest> SERIALIZER = new SubscribeSerializer();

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
