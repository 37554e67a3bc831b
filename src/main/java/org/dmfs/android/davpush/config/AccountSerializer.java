package org.dmfs.android.davpush.config;

import org.dmfs.android.davpush.config.SubscriptionConfig.AccountState;
import org.dmfs.android.davpush.config.SubscriptionConfig.AuthorityState;
import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and de-serializes an {@link AccountState}.
 */
class AccountSerializer extends h.a.A.a.a_2
{
	/**
	 * One holder is reused for every authority written. It holds only the entry currently being
	 * written.
	 */
	private final AuthorityState authorityBuffer = new AuthorityState();


	// untyped entry point, delegates to the typed variant
	@Override
	public Object a(h.a.A.b_2 key, Object current, h.a.A.b_2 fieldKey, Object value, h.a.A.b.a_2 parent)
	{
		AccountState accountState = (AccountState) current;
		a(key, accountState, fieldKey, value, parent);
		return accountState;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object a(h.a.A.b_2 key, Object current, h.a.A.c_2 valueKey, String value, h.a.A.b.a_2 parent)
	{
		AccountState accountState = (AccountState) current;
		a(key, accountState, valueKey, value, parent);
		return accountState;
	}


	/**
	 * Keeps name, type, client token and uri, but empties the authority and param maps in place.
	 */
	public AccountState b(h.a.A.b_2<AccountState> key, AccountState existedInstance, h.a.A.b.a_2 parent)
	{
		if (existedInstance != null)
		{
			if (existedInstance.authorities != null)
			{
				existedInstance.authorities.clear();
			}
			if (existedInstance.params != null)
			{
				existedInstance.params.clear();
			}
			return existedInstance;
		}
		return new AccountState();
	}


	public <V> AccountState a(h.a.A.b_2<AccountState> key, AccountState accountState, h.a.A.b_2<V> fieldKey, V value, h.a.A.b.a_2 parent)
	{
		if (fieldKey == SubscriptionConfig.authorityKey)
		{
			if (accountState.authorities == null)
			{
				accountState.authorities = new HashMap<String, Map<String, TopicState>>(6);
			}
			AuthorityState authorityState = (AuthorityState) value;
			// The account stores only the topic map, keyed by authority name. A duplicate name
			// replaces the earlier authority.
			accountState.authorities.put(authorityState.name, authorityState.topics);
			parent.a(SubscriptionConfig.authorityKey, authorityState);
		}

		// Params read later are merged with putAll into an existing map, so earlier keys survive.
		// With no map yet, the map read is adopted as is.
		if (fieldKey == SubscriptionConfig.paramsKey)
		{
			if (accountState.params != null)
			{
				@SuppressWarnings("unchecked")
				Map<h.a.A.b_2<?>, Object> paramsValue = (Map<h.a.A.b_2<?>, Object>) value;
				accountState.params.putAll(paramsValue);
			}
			else
			{
				@SuppressWarnings("unchecked")
				Map<h.a.A.b_2<?>, Object> paramsValue = (Map<h.a.A.b_2<?>, Object>) value;
				accountState.params = paramsValue;
			}
		}
		else if (fieldKey == SubscriptionConfig.transportUriKey)
		{
			accountState.uri = (URI) value;
		}
		return accountState;
	}


	/**
	 * The client-id attribute fills clientToken.
	 */
	public AccountState a(h.a.A.b_2<AccountState> key, AccountState current, h.a.A.c_2 valueKey, String value, h.a.A.b.a_2 parent)
	{
		if (valueKey == SubscriptionConfig.nameKey)
		{
			current.accountName = value;
		}
		if (valueKey == SubscriptionConfig.typeKey)
		{
			current.accountType = value;
		}
		if (valueKey == SubscriptionConfig.clientIdKey)
		{
			current.clientToken = value;
		}
		return current;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void a(h.a.A.b_2 key, Object accountState, h.a.A.c.e_2.a_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		a(key, (AccountState) accountState, output, context);
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void a(h.a.A.b_2 key, Object accountState, h.a.A.c.e_2.b_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		a(key, (AccountState) accountState, output, context);
	}


	public void a(h.a.A.b_2<AccountState> key, AccountState accountState, h.a.A.c.e_2.a_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		output.a(SubscriptionConfig.nameKey, accountState.accountName, context);
		output.a(SubscriptionConfig.typeKey, accountState.accountType, context);
		// getClientToken() creates and keeps a token if none is set, so writing an account without
		// one assigns it permanently.
		output.a(SubscriptionConfig.clientIdKey, accountState.getClientToken(), context);
	}


	/**
	 * Params and the transport URI are written only when authorities is non-null.
	 */
	public void a(h.a.A.b_2<AccountState> key, AccountState accountState, h.a.A.c.e_2.b_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		if (accountState.authorities != null)
		{
			// write the authorities
			for (String authorityName : accountState.authorities.keySet())
			{
				// The buffer is overwritten for each entry. Each write must be finished with it
				// before the next iteration.
				authorityBuffer.name = authorityName;
				authorityBuffer.topics = accountState.authorities.get(authorityName);
				output.a(SubscriptionConfig.authorityKey, authorityBuffer, context);
			}

			if (accountState.params != null)
			{
				// write the params, when present
				output.a(SubscriptionConfig.paramsKey, accountState.params, context);
			}
			if (accountState.uri != null)
			{
				// write the transport URI, when present
				output.a(SubscriptionConfig.transportUriKey, accountState.uri, context);
			}
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object b(h.a.A.b_2 key, Object existedInstance, h.a.A.b.a_2 parent)
	{
		return b(key, (AccountState) existedInstance, parent);
	}
}
