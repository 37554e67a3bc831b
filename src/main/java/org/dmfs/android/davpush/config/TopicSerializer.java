/*
 * Converts one topic element to and from a TopicState, reading and writing its name, ttl,
 * last-subscribed time and optional client token as attributes. Reading goes through obtain and
 * then setProperty once for each attribute, and writing goes through writeAttributes.
 */
package org.dmfs.android.davpush.config;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializerContext;
import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;

/**
 * The serializer for {@link TopicState}s.
 */
class TopicSerializer extends SerializerBase
{
	// untyped entry point, delegates to the typed variant
	@Override
	public Object setProperty(ColumnKeys key, Object current, AttributeName fieldKey, String value, ConfigBase parent)
	{
		TopicState topicState = (TopicState) current;
		setProperty(key, topicState, fieldKey, value, parent);
		return topicState;
	}


	public TopicState obtain(ColumnKeys<TopicState> key, TopicState existedInstance, ConfigBase parent)
	{
		if (existedInstance != null)
		{
			// Only clientToken is reset because it is the one attribute writeAttributes may leave
			// out. Without the reset, a reused topic read without client-token would keep the
			// previous token. Name, ttl and lastSubscribed come back from their attributes, which
			// writeAttributes always writes.
			existedInstance.clientToken = null;
			return existedInstance;
		}
		return new TopicState();
	}


	public TopicState setProperty(ColumnKeys<TopicState> key, TopicState current, AttributeName fieldKey, String value, ConfigBase parent)
	{
		if (fieldKey == SubscriptionConfig.nameKey)
		{
			current.name = value;
		}
		if (fieldKey == SubscriptionConfig.ttlKey)
		{
			// ttl and last-subscribed must be decimal integers within int and long range, and
			// anything else throws NumberFormatException. For example, "3600" sets ttl to 3600.
			current.ttl = Integer.parseInt(value);
		}
		if (fieldKey == SubscriptionConfig.lastSubscribedKey)
		{
			current.lastSubscribed = Long.parseLong(value);
		}
		if (fieldKey == SubscriptionConfig.clientTokenKey)
		{
			current.clientToken = value;
		}
		return current;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void writeAttributes(ColumnKeys key, Object topicState, AttributeSerializer output, SerializerContext context) throws SerializationException
	{
		writeAttributes(key, (TopicState) topicState, output, context);
	}


	public void writeAttributes(ColumnKeys<TopicState> key, TopicState topicState, AttributeSerializer output, SerializerContext context) throws SerializationException
	{
		output.writeAttribute(SubscriptionConfig.nameKey, topicState.name, context);
		// The int ttl is widened to long for formatting, which gives the same digits that
		// Integer.parseInt reads back in setProperty.
		output.writeAttribute(SubscriptionConfig.ttlKey, Long.toString(topicState.ttl), context);
		output.writeAttribute(SubscriptionConfig.lastSubscribedKey, Long.toString(topicState.lastSubscribed), context);
		if (topicState.clientToken != null)
		{
			// only store client-token if it's not null
			output.writeAttribute(SubscriptionConfig.clientTokenKey, topicState.clientToken, context);
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object obtain(ColumnKeys key, Object existedInstance, ConfigBase parent)
	{
		return obtain(key, (TopicState) existedInstance, parent);
	}
}
