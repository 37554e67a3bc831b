package org.dmfs.android.davpush.config;

import org.dmfs.android.davpush.config.SubscriptionConfig.AuthorityState;
import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and de-serializes an {@link AuthorityState} instance.
 */
class AuthoritySerializer extends h.a.A.a.a_2
{

	// untyped entry point, delegates to the typed variant
	@Override
	public Object a(h.a.A.b_2 key, Object current, h.a.A.b_2 childKey, Object child, h.a.A.b.a_2 parent)
	{
		AuthorityState authorityState = (AuthorityState) current;
		a(key, authorityState, childKey, child, parent);
		return authorityState;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object a(h.a.A.b_2 key, Object current, h.a.A.c_2 valueKey, String value, h.a.A.b.a_2 parent)
	{
		AuthorityState authorityState = (AuthorityState) current;
		a(key, authorityState, valueKey, value, parent);
		return authorityState;
	}


	/**
	 * Keeps the old name but drops the topic map instead of clearing it. A map already stored in
	 * an AccountState stays intact. A new map is created only when a topic arrives, so an
	 * authority with no topics reads back with null topics.
	 */
	public AuthorityState b(h.a.A.b_2<AuthorityState> key, AuthorityState existedInstance, h.a.A.b.a_2 parent)
	{
		if (existedInstance != null)
		{
			existedInstance.topics = null;
			return existedInstance;
		}
		return new AuthorityState();
	}


	/**
	 * Only topicKey children are taken. Topics are keyed by name, so a later topic with the same
	 * name replaces the earlier one. A null name is accepted as a HashMap key.
	 */
	public <V> AuthorityState a(h.a.A.b_2<AuthorityState> key, AuthorityState authorityState, h.a.A.b_2<V> topicKey, V topicState, h.a.A.b.a_2 parent)
	{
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


	/**
	 * Only the name attribute is read; any other value is ignored.
	 */
	public AuthorityState a(h.a.A.b_2<AuthorityState> key, AuthorityState current, h.a.A.c_2 valueKey, String value, h.a.A.b.a_2 parent)
	{
		if (valueKey == SubscriptionConfig.nameKey)
		{
			current.name = value;
		}
		return current;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void a(h.a.A.b_2 key, Object topicState, h.a.A.c.e_2.a_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		a(key, (AuthorityState) topicState, output, context);
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void a(h.a.A.b_2 key, Object topicState, h.a.A.c.e_2.b_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		a(key, (AuthorityState) topicState, output, context);
	}


	/**
	 * Only the name goes out as an attribute; topics are written by the overload below.
	 */
	public void a(h.a.A.b_2<AuthorityState> key, AuthorityState topicState, h.a.A.c.e_2.a_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		output.a(SubscriptionConfig.nameKey, topicState.name, context);
	}


	/**
	 * Writes one topic child per map value, in HashMap order. A null map writes nothing.
	 */
	public void a(h.a.A.b_2<AuthorityState> key, AuthorityState topicState, h.a.A.c.e_2.b_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		Map<String, TopicState> topics = topicState.topics;
		if (topics != null)
		{
			for (TopicState topic : topics.values())
			{
				output.a(SubscriptionConfig.topicKey, topic, context);
			}
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object b(h.a.A.b_2 key, Object existedInstance, h.a.A.b.a_2 parent)
	{
		return b(key, (AuthorityState) existedInstance, parent);
	}
}
