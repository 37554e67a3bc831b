/*
 * Converts one authority element of the subscriptions config to and from an AuthorityState, whose
 * topics map holds TopicState objects keyed by topic name. Reading goes through obtain, then
 * setProperty for the name attribute, then applyValue once for each parsed topic child. Writing
 * emits the name attribute and then one topic element for each map value.
 */
package org.dmfs.android.davpush.config;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;
import org.dmfs.android.davpush.config.SubscriptionConfig.AuthorityState;
import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and de-serializes an {@link AuthorityState} instance.
 */
class AuthoritySerializer extends SerializerBase
{

	// untyped entry point, delegates to the typed variant
	@Override
	public Object applyValue(ColumnKeys key, Object current, ColumnKeys childKey, Object child, ConfigBase parent)
	{
		// Throws ClassCastException if current is not an AuthorityState. The typed call returns
		// the same instance it was given.
		AuthorityState authorityState = (AuthorityState) current;
		applyValue(key, authorityState, childKey, child, parent);
		return authorityState;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object setProperty(ColumnKeys key, Object current, AttributeName valueKey, String value, ConfigBase parent)
	{
		AuthorityState authorityState = (AuthorityState) current;
		setProperty(key, authorityState, valueKey, value, parent);
		return authorityState;
	}


	public AuthorityState obtain(ColumnKeys<AuthorityState> key, AuthorityState existedInstance, ConfigBase parent)
	{
		if (existedInstance != null)
		{
			// Topics is set to null rather than cleared because AccountSerializer stores this very
			// map in the account's authorities, and clearing it would empty the topics of the
			// authority read before. The next topic creates a fresh map, and name stays until
			// setProperty overwrites it.
			existedInstance.topics = null;
			return existedInstance;
		}
		return new AuthorityState();
	}


	public <V> AuthorityState applyValue(ColumnKeys<AuthorityState> key, AuthorityState authorityState, ColumnKeys<V> topicKey, V topicState, ConfigBase parent)
	{
		// Only topic children are handled, matched by reference to SubscriptionConfig.topicKey,
		// and any other child leaves the state unchanged. Topics with the same name collapse, with
		// the later one replacing the earlier.
		if (topicKey == SubscriptionConfig.topicKey)
		{
			if (authorityState.topics == null)
			{
				authorityState.topics = new HashMap<String, TopicState>(16);
			}
			TopicState topicState2 = (TopicState) topicState;
			authorityState.topics.put(topicState2.name, topicState2);
		}
		return authorityState;
	}


	public AuthorityState setProperty(ColumnKeys<AuthorityState> key, AuthorityState current, AttributeName valueKey, String value, ConfigBase parent)
	{
		// Attributes other than name are ignored.
		if (valueKey == SubscriptionConfig.nameKey)
		{
			current.name = value;
		}
		return current;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void writeAttributes(ColumnKeys key, Object topicState, AttributeSerializer output, SerializerContext context) throws SerializationException
	{
		writeAttributes(key, (AuthorityState) topicState, output, context);
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void writeFields(ColumnKeys key, Object topicState, ElementSerializer output, SerializerContext context) throws SerializationException
	{
		writeFields(key, (AuthorityState) topicState, output, context);
	}


	public void writeAttributes(ColumnKeys<AuthorityState> key, AuthorityState topicState, AttributeSerializer output, SerializerContext context) throws SerializationException
	{
		output.writeAttribute(SubscriptionConfig.nameKey, topicState.name, context);
	}


	public void writeFields(ColumnKeys<AuthorityState> key, AuthorityState topicState, ElementSerializer output, SerializerContext context) throws SerializationException
	{
		Map<String, TopicState> topics = topicState.topics;
		if (topics != null)
		{
			// Topics are written in the map's iteration order, which for a HashMap is unrelated to
			// the order they were read in. A null topics map writes no children.
			for (TopicState topic : topics.values())
			{
				output.serializeElement(SubscriptionConfig.topicKey, topic, context);
			}
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object obtain(ColumnKeys key, Object existedInstance, ConfigBase parent)
	{
		return obtain(key, (AuthorityState) existedInstance, parent);
	}
}
