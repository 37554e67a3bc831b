package org.dmfs.android.davpush.config;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.xml.handlers.PropertyMapHandler;
import app.xml.handlers.UriHandler;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.util.Base64;


import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds the data model of the subscriptions config.
 */
public class SubscriptionConfig
{
	/**
	 * Shared with PushHandlerConfig. The serializers compare the attribute keys below with ==, so
	 * each must be used as the very same static instance and never rebuilt with c_2.a. nameKey is
	 * read by topic, authority and account alike.
	 */
	public final static XmlModel namespace = ConfigNamespace.INSTANCE;

	/**
	 * The name attribute.
	 */
	static final AttributeName nameKey = AttributeName.of("name");

	/**
	 * The type attribute.
	 */
	static final AttributeName typeKey = AttributeName.of("type");

	/**
	 * The client id attribute.
	 */
	static final AttributeName clientIdKey = AttributeName.of("client-id");

	/**
	 * The ttl attribute.
	 */
	static final AttributeName ttlKey = AttributeName.of("ttl");

	/**
	 * The last-subscribed attribute.
	 */
	static final AttributeName lastSubscribedKey = AttributeName.of("last-subscribed");

	/**
	 * The client-token attribute.
	 */
	static final AttributeName clientTokenKey = AttributeName.of("client-token");

	/**
	 * The key for the transport URI.
	 */
	final static ColumnKeys<URI> transportUriKey = ColumnKeys.of(AttributeName.of("subscribed-transport-uri"), UriHandler.INSTANCE);

	/**
	 * Sub config params.
	 */
	final static ColumnKeys<Map<ColumnKeys<?>, Object>> paramsKey = ColumnKeys.of(AttributeName.of("params"), new PropertyMapHandler(10));

	/**
	 * Sub topics key.
	 */
	final static ColumnKeys<TopicState> topicKey = ColumnKeys.of(AttributeName.of("topic"), new TopicSerializer(), namespace);

	/**
	 * Sub authorities key.
	 */
	final static ColumnKeys<AuthorityState> authorityKey = ColumnKeys.of(AttributeName.of("authority"), new AuthoritySerializer(), namespace);

	/**
	 * Sub accounts key.
	 */
	final static ColumnKeys<AccountState> accountKey = ColumnKeys.of(AttributeName.of("account"), new AccountSerializer(), namespace);

	/**
	 * Sub configs key.
	 */
	public final static ColumnKeys<Map<Account, AccountState>> subscriptionsKey = ColumnKeys.of(AttributeName.of("subscriptions"),
		new SubscriptionsSerializer(), namespace);


	/**
	 * The state of one topic.
	 */
	public static class TopicState
	{
		/**
		 * The name of the topic.
		 */
		public String name;

		/**
		 * Time the topic was last subscribed.
		 */
		public long lastSubscribed;

		/**
		 * The subscription's time to live.
		 */
		public int ttl;

		/**
		 * The client token of this topic's subscription.
		 */
		public String clientToken;

		/**
		 * Whether this topic is enabled. Defaults to <code>false</code>.
		 */
		public boolean enabled = false;
	}


	/**
	 * The state of one authority.
	 */
	static class AuthorityState
	{
		/**
		 * The name of the authority.
		 */
		String name;

		/**
		 * The topics of the authority. The key of the map is the topic's name.
		 */
		Map<String, TopicState> topics;
	}


	/**
	 * The state of one account.
	 */
	public static class AccountState
	{

		/**
		 * The name of the {@link Account}
		 */
		String accountName;

		/**
		 * The type of the {@link Account}
		 */
		String accountType;

		/**
		 * A token used as client id.
		 */
		String clientToken;

		/**
		 * The map of authorities. The key of the map is the authority's name.
		 */
		Map<String, Map<String, TopicState>> authorities;

		/**
		 * The subscribed transport URI.
		 */
		URI uri;

		/**
		 * Params.
		 */
		Map<ColumnKeys<?>, Object> params;


		/**
		 * A fresh empty state for an account.
		 */
		public AccountState()
		{
		}


		/**
		 * Starts with an empty authorities map, so getAuthority, putAuthority, removeAuthority and
		 * findAuthorities work at once. The no-arg constructor leaves it null, and those methods
		 * throw NullPointerException until one is set. A null account throws here too.
		 */
		public AccountState(Account subscribedAccount)
		{
			accountName = subscribedAccount.name;
			accountType = subscribedAccount.type;
			authorities = new HashMap<String, Map<String, TopicState>>(8);
		}


		/**
		 * Set the transport URI from which we subscribed.
		 * 
		 * @param uri
		 *            The transport URI.
		 */
		public void setUri(URI uri)
		{
			this.uri = uri;
		}


		/**
		 * Get the transport URI from which we subscribed.
		 * 
		 * @return The transport URI, might be <code>null</code>.
		 */
		public URI getUri()
		{
			return uri;
		}


		/**
		 * Get the account.
		 * 
		 * @return The {@link Account}.
		 */
		public Account getAccount()
		{
			// Builds a new Account on each call; it equals any Account with the same name and
			// type. Account's constructor throws IllegalArgumentException if either is empty.
			return new Account(accountName, accountType);
		}


		/**
		 * Return the topics of the authority with the given name.
		 * 
		 * @param name
		 *            The name of the authority.
		 * @return The map of topics or <code>null</code> if no authority with the given name existed.
		 */
		public Map<String, TopicState> getAuthority(String name)
		{
			return this.authorities.get(name);
		}


		/**
		 * Remove the authority with the given name.
		 * 
		 * @param name
		 *            The name of the authority to remove.
		 */
		public void removeAuthority(String name)
		{
			this.authorities.remove(name);
		}


		/**
		 * Put a mapping with the given name to the given map of topics.
		 * 
		 * @param name
		 *            The name of the authority.
		 * @param topics
		 *            The topics for the authority.
		 */
		public void putAuthority(String name, Map<String, TopicState> topics)
		{
			// AccountSerializer writes these topic maps. A null map is allowed here and writes no
			// topics.
			this.authorities.put(name, topics);
		}


		/**
		 * Find all authorities that have the given topic.
		 * 
		 * @param topicName
		 *            The topic name.
		 * @return A {@link List} of authority names. May be empty but not <code>null</code>.
		 */
		public List<String> findAuthorities(String topicName)
		{
			// Authorities whose topic map is null are skipped, not treated as a match.
			List<String> foundAuthorities = new ArrayList<String>(10);

			for (String authority : this.authorities.keySet())
			{
				Map<String, TopicState> subscribedTopics = this.authorities.get(authority);
				if (subscribedTopics != null && subscribedTopics.containsKey(topicName))
				{
					foundAuthorities.add(authority);
				}
			}
			return foundAuthorities;
		}


		/**
		 * Get the client token of this account. If none is set yet, a random URL-safe base64 encoded token is generated.
		 * 
		 * @return A String that holds the token.
		 */
		@SuppressLint("TrulyRandom")
		public String getClientToken()
		{
			// Generated once and then kept, so later calls and every write of the account return
			// the same token. 32 random bytes give 43 characters: 256 bits / 6 bits per character
			// = 42.67, rounded up, with padding dropped. URL_SAFE uses '-' and '_' instead of '+'
			// and '/', and NO_WRAP keeps it on one line.
			if (clientToken == null)
			{
				SecureRandom random = new SecureRandom();
				byte[] bytes = new byte[32];
				random.nextBytes(bytes);
				clientToken = Base64.encodeToString(bytes, android.util.Base64.NO_PADDING | android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
			}

			return clientToken;
		}


		/**
		 * Get the parameter with the given key.
		 * 
		 * @param paramKey
		 *            The key of the parameter.
		 * @return The value of the parameter, might be <code>null</code>.
		 */
		@SuppressWarnings("unchecked")
		public <T> T getParam(ColumnKeys<T> paramKey)
		{
			// A missing params map reads as null, the same as an absent key.
			if (params == null)
			{
				return null;
			}
			// The unchecked cast holds only if the value under paramKey was stored as that key's
			// type, as setParam does.
			return (T) params.get(paramKey);
		}


		/**
		 * Set the given param.
		 * 
		 * @param paramKey
		 *            The key for the value.
		 * @param value
		 *            The type safe value.
		 */
		public <T> void setParam(ColumnKeys<T> paramKey, T value)
		{
			// Created on demand. AccountSerializer may also adopt a map it read, or merge into
			// this one.
			if (params == null)
			{
				params = new HashMap<ColumnKeys<?>, Object>(10);
			}
			params.put(paramKey, value);
		}
	}
}
