/*
 * Writes the children of a subscribe element in a fixed order. First comes one topic element per
 * topic, then selected-transport, then expires. The expires value is the request's long value
 * formatted by UtcTimestampFormatter.
 */
package org.dmfs.android.davpush.subscription;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;
import org.dmfs.android.davpush.UtcTimestampFormatter;

/**
 * A Serializer to turn a {@link SubscribeRequest} into xml.
 * 
 */
class SubscribeSerializer extends SerializerBase<SubscribeRequest>
{
	@Override
	public void writeFields(ColumnKeys<SubscribeRequest> aColumnKey, SubscribeRequest aValue, ElementSerializer aSerializer,
		SerializerContext aContext) throws SerializationException
	{
		// Null topics and an empty set both write no topic element.
		if (aValue.topics != null)
		{
			for (String topic : aValue.topics)
			{
				aSerializer.serializeElement(PushElements.topic, topic, aContext);
			}
		}

		// TransportSerializer writes the nested transport children.
		aSerializer.serializeElement(PushElements.selectedTransport, aValue.transport, aContext);

		aSerializer.serializeElement(PushElements.expires, UtcTimestampFormatter.formatTimestamp(aValue.expires),
			aContext);
	}
}
