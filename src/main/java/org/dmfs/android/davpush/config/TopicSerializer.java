package org.dmfs.android.davpush.config;

import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;

/**
 * The serializer for {@link TopicState}s.
 */
class TopicSerializer extends h.a.A.a.a_2
{
	// untyped entry point, delegates to the typed variant
	@Override
	public Object a(h.a.A.b_2 key, Object current, h.a.A.c_2 fieldKey, String value, h.a.A.b.a_2 parent)
	{
		TopicState topicState = (TopicState) current;
		a(key, topicState, fieldKey, value, parent);
		return topicState;
	}


	/**
	 * Reuses an existing instance but resets clientToken, because a null token is never written.
	 * Without the reset, input lacking client-token would keep a stale token. Name, ttl and
	 * last-subscribed are always written, so they get overwritten.
	 */
	public TopicState b(h.a.A.b_2<TopicState> key, TopicState existedInstance, h.a.A.b.a_2 parent)
	{
		if (existedInstance != null)
		{
			existedInstance.clientToken = null;
			return existedInstance;
		}
		return new TopicState();
	}


	/**
	 * Keys are compared by identity against the SubscriptionConfig constants, and unknown keys are
	 * ignored. ttl and last-subscribed parse as decimal. A null or malformed value, or a ttl
	 * outside int range, throws NumberFormatException.
	 */
	public TopicState a(h.a.A.b_2<TopicState> key, TopicState current, h.a.A.c_2 fieldKey, String value, h.a.A.b.a_2 parent)
	{
		if (fieldKey == SubscriptionConfig.nameKey)
		{
			current.name = value;
		}
		if (fieldKey == SubscriptionConfig.ttlKey)
		{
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
	public void a(h.a.A.b_2 key, Object topicState, h.a.A.c.e_2.a_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		a(key, (TopicState) topicState, output, context);
	}


	public void a(h.a.A.b_2<TopicState> key, TopicState topicState, h.a.A.c.e_2.a_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		output.a(SubscriptionConfig.nameKey, topicState.name, context);
		// ttl is formatted as a long, but reading uses Integer.parseInt. Any int value still
		// round-trips.
		output.a(SubscriptionConfig.ttlKey, Long.toString(topicState.ttl), context);
		output.a(SubscriptionConfig.lastSubscribedKey, Long.toString(topicState.lastSubscribed), context);
		if (topicState.clientToken != null)
		{
			// only store client-token if it's not null
			output.a(SubscriptionConfig.clientTokenKey, topicState.clientToken, context);
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object b(h.a.A.b_2 key, Object existedInstance, h.a.A.b.a_2 parent)
	{
		return b(key, (TopicState) existedInstance, parent);
	}
}
