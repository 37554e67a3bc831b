package org.dmfs.android.davpush.subscription;

import org.dmfs.android.davpush.UtcTimestampFormatter;

/**
 * A Serializer to turn a {@link SubscribeRequest} into xml.
 * 
 */
class SubscribeSerializer extends h.a.A.a.a_2<SubscribeRequest>
{
	@Override
	public void a(h.a.A.b_2<SubscribeRequest> aColumnKey, SubscribeRequest aValue, h.a.A.c.e_2.b_2 aSerializer,
		h.a.A.c.a_2 aContext) throws h.a.A.c.b_2
	{
		// Null topics write no topic elements. The order written is topics, then the selected
		// transport, then expires.
		if (aValue.topics != null)
		{
			for (String topic : aValue.topics)
			{
				aSerializer.a(PushElements.topic, topic, aContext);
			}
		}

		aSerializer.a(PushElements.selectedTransport, aValue.transport, aContext);

		// The long expires value is written as a formatted UTC timestamp string.
		aSerializer.a(PushElements.expires, UtcTimestampFormatter.formatTimestamp(aValue.expires),
			aContext);
	}
}
