/*
 * Maps one account entry of the subscriptions config to and from an AccountState. On reading,
 * obtain supplies a reset instance, setProperty fills name, type and client id from attributes,
 * and applyValue stores the parsed authority, params and transport URI children. On writing,
 * writeAttributes emits the three attributes and writeFields emits one authority element per
 * authority, then params and URI. Authorities are held as a map from name to topic map, so each
 * one is wrapped in a shared AuthorityState only while it is written.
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
import org.dmfs.android.davpush.config.SubscriptionConfig.AccountState;
import org.dmfs.android.davpush.config.SubscriptionConfig.AuthorityState;
import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and de-serializes an {@link AccountState}.
 */
class AccountSerializer extends SerializerBase
{
	/**
	 * Reused for every authority that writeFields writes: its name and topics are overwritten on
	 * each loop step before being passed to serializeElement, so writing needs no allocation per
	 * authority.
	 */
	private final AuthorityState authorityBuffer = new AuthorityState();


	// untyped entry point, delegates to the typed variant
	@Override
	public Object applyValue(ColumnKeys key, Object current, ColumnKeys fieldKey, Object value, ConfigBase parent)
	{
		// A current that is not an AccountState fails here with a ClassCastException. The typed
		// call mutates and returns the same instance, so returning the cast reference is
		// equivalent.
		AccountState accountState = (AccountState) current;
		applyValue(key, accountState, fieldKey, value, parent);
		return accountState;
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object setProperty(ColumnKeys key, Object current, AttributeName valueKey, String value, ConfigBase parent)
	{
		AccountState accountState = (AccountState) current;
		setProperty(key, accountState, valueKey, value, parent);
		return accountState;
	}


	public AccountState obtain(ColumnKeys<AccountState> key, AccountState existedInstance, ConfigBase parent)
	{
		// A reused instance has its authorities and params maps emptied in place, so applyValue
		// fills the same map objects. accountName, accountType, clientToken and uri keep their old
		// values and change only when the parsed element sets them.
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


	public <V> AccountState applyValue(ColumnKeys<AccountState> key, AccountState accountState, ColumnKeys<V> fieldKey, V value, ConfigBase parent)
	{
		// Keys are compared by reference, so only the static key instances in SubscriptionConfig
		// match. Only the authority's topic map is kept, keyed by its name, so a second authority
		// with the same name replaces the first. The whole AuthorityState is also passed to
		// parent.recordValue.
		if (fieldKey == SubscriptionConfig.authorityKey)
		{
			if (accountState.authorities == null)
			{
				accountState.authorities = new HashMap<String, Map<String, TopicState>>(6);
			}
			AuthorityState authorityState = (AuthorityState) value;
			accountState.authorities.put(authorityState.name, authorityState.topics);
			parent.recordValue(SubscriptionConfig.authorityKey, authorityState);
		}

		if (fieldKey == SubscriptionConfig.paramsKey)
		{
			// If obtain left a params map in place, the parsed entries are merged into it.
			// Otherwise the parsed map itself becomes the account's params.
			if (accountState.params != null)
			{
				@SuppressWarnings("unchecked")
				Map<ColumnKeys<?>, Object> paramsValue = (Map<ColumnKeys<?>, Object>) value;
				accountState.params.putAll(paramsValue);
			}
			else
			{
				@SuppressWarnings("unchecked")
				Map<ColumnKeys<?>, Object> paramsValue = (Map<ColumnKeys<?>, Object>) value;
				accountState.params = paramsValue;
			}
		}
		else if (fieldKey == SubscriptionConfig.transportUriKey)
		{
			accountState.uri = (URI) value;
		}
		return accountState;
	}


	public AccountState setProperty(ColumnKeys<AccountState> key, AccountState current, AttributeName valueKey, String value, ConfigBase parent)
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
	public void writeAttributes(ColumnKeys key, Object accountState, AttributeSerializer output, SerializerContext context) throws SerializationException
	{
		writeAttributes(key, (AccountState) accountState, output, context);
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public void writeFields(ColumnKeys key, Object accountState, ElementSerializer output, SerializerContext context) throws SerializationException
	{
		writeFields(key, (AccountState) accountState, output, context);
	}


	public void writeAttributes(ColumnKeys<AccountState> key, AccountState accountState, AttributeSerializer output, SerializerContext context) throws SerializationException
	{
		output.writeAttribute(SubscriptionConfig.nameKey, accountState.accountName, context);
		output.writeAttribute(SubscriptionConfig.typeKey, accountState.accountType, context);
		// getClientToken creates a token when none is set, so writing an account without one
		// assigns it a random value. That value is 32 random bytes in URL-safe base64 without
		// padding, which gives 43 characters, and later writes repeat the same token.
		output.writeAttribute(SubscriptionConfig.clientIdKey, accountState.getClientToken(), context);
	}


	public void writeFields(ColumnKeys<AccountState> key, AccountState accountState, ElementSerializer output, SerializerContext context) throws SerializationException
	{
		if (accountState.authorities != null)
		{
			// write the authorities
			for (String authorityName : accountState.authorities.keySet())
			{
				authorityBuffer.name = authorityName;
				authorityBuffer.topics = accountState.authorities.get(authorityName);
				output.serializeElement(SubscriptionConfig.authorityKey, authorityBuffer, context);
			}

			if (accountState.params != null)
			{
				// write the params, when present
				output.serializeElement(SubscriptionConfig.paramsKey, accountState.params, context);
			}
			if (accountState.uri != null)
			{
				// write the transport URI, when present
				output.serializeElement(SubscriptionConfig.transportUriKey, accountState.uri, context);
			}
		}
	}


	// untyped entry point, delegates to the typed variant
	@Override
	public Object obtain(ColumnKeys key, Object existedInstance, ConfigBase parent)
	{
		return obtain(key, (AccountState) existedInstance, parent);
	}
}
