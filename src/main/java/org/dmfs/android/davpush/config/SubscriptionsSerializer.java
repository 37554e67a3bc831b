package org.dmfs.android.davpush.config;

import android.accounts.Account;

import org.dmfs.android.davpush.config.SubscriptionConfig.AccountState;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and de-serializes a Map of {@link AccountState}s, so basically the whole configuration.
 */
class SubscriptionsSerializer extends h.a.A.a.a_2
{

	// untyped entry point, delegates to the typed variant
	@Override
	public Object a(h.a.A.b_2 key, Object current, h.a.A.b_2 valueKey, Object value, h.a.A.b.a_2 parent)
	{
		Map subscriptions = (Map) current;
		a(key, subscriptions, valueKey, value, parent);
		return subscriptions;
	}


	/**
	 * Reuse empties the existing map in place.
	 */
	public Map<Account, AccountState> b(h.a.A.b_2<Map<Account, AccountState>> key, Map<Account, AccountState> existedInstance, h.a.A.b.a_2 parent)
	{
		if (existedInstance != null)
		{
			existedInstance.clear();
			return existedInstance;
		}
		return new HashMap<Account, AccountState>(10);
	}


	public <V> Map<Account, AccountState> a(h.a.A.b_2<Map<Account, AccountState>> key, Map<Account, AccountState> current, h.a.A.b_2<V> valueKey,
		V value, h.a.A.b.a_2 parent)
	{
		if (valueKey == SubscriptionConfig.accountKey)
		{
			AccountState accountState = (AccountState) value;
			// Key is a new Account built from the state's name and type, so accounts with equal
			// name and type replace each other. Account's constructor throws
			// IllegalArgumentException if either is empty.
			current.put(new Account(accountState.accountName, accountState.accountType), accountState);
		}
		return current;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void a(h.a.A.b_2 key, Object subscriptions, h.a.A.c.e_2.b_2 output, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		a(key, (Map) subscriptions, output, context);
	}


	/**
	 * Only the values are written; the Account key is rebuilt from accountName and accountType on
	 * reading.
	 */
	public void a(h.a.A.b_2<Map<Account, AccountState>> key, Map<Account, AccountState> subscriptions, h.a.A.c.e_2.b_2 output,
		h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		if (subscriptions != null)
		{
			for (AccountState account : subscriptions.values())
			{
				output.a(SubscriptionConfig.accountKey, account, context);
			}
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object b(h.a.A.b_2 key, Object existedInstance, h.a.A.b.a_2 parent)
	{
		return b(key, (Map) existedInstance, parent);
	}
}
