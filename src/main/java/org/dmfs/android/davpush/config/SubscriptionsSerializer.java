/*
 * Converts the whole subscriptions element to and from a map of Android accounts to their
 * AccountState. Reading reuses or creates the map in obtain and adds each parsed account child in
 * applyValue. Writing emits one account element for each map value, and the map keys are rebuilt
 * on reading from each state's name and type.
 */
package org.dmfs.android.davpush.config;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;
import android.accounts.Account;

import org.dmfs.android.davpush.config.SubscriptionConfig.AccountState;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and de-serializes a Map of {@link AccountState}s, so basically the whole configuration.
 */
class SubscriptionsSerializer extends SerializerBase
{

	// untyped entry point, delegates to the typed variant
	@Override
	public Object applyValue(ColumnKeys key, Object current, ColumnKeys valueKey, Object value, ConfigBase parent)
	{
		Map subscriptions = (Map) current;
		applyValue(key, subscriptions, valueKey, value, parent);
		return subscriptions;
	}


	public Map<Account, AccountState> obtain(ColumnKeys<Map<Account, AccountState>> key, Map<Account, AccountState> existedInstance, ConfigBase parent)
	{
		if (existedInstance != null)
		{
			// A reused map is emptied so that accounts missing from the newly parsed document do
			// not survive.
			existedInstance.clear();
			return existedInstance;
		}
		return new HashMap<Account, AccountState>(10);
	}


	public <V> Map<Account, AccountState> applyValue(ColumnKeys<Map<Account, AccountState>> key, Map<Account, AccountState> current, ColumnKeys<V> valueKey,
		V value, ConfigBase parent)
	{
		if (valueKey == SubscriptionConfig.accountKey)
		{
			AccountState accountState = (AccountState) value;
			// Keys are rebuilt as Account objects, which compare by name and type, so two account
			// elements with the same name and type leave only the later one. Children under any
			// other key are ignored.
			current.put(new Account(accountState.accountName, accountState.accountType), accountState);
		}
		return current;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void writeFields(ColumnKeys key, Object subscriptions, ElementSerializer output, SerializerContext context) throws SerializationException
	{
		writeFields(key, (Map) subscriptions, output, context);
	}


	public void writeFields(ColumnKeys<Map<Account, AccountState>> key, Map<Account, AccountState> subscriptions, ElementSerializer output,
		SerializerContext context) throws SerializationException
	{
		// A null map writes no account elements.
		if (subscriptions != null)
		{
			for (AccountState account : subscriptions.values())
			{
				output.serializeElement(SubscriptionConfig.accountKey, account, context);
			}
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object obtain(ColumnKeys key, Object existedInstance, ConfigBase parent)
	{
		return obtain(key, (Map) existedInstance, parent);
	}
}
