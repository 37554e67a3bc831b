/*
 * Builds TransportSettings from parsed transport children. obtain hands out a reset or new object,
 * and applyValue then copies one known child value into it per call.
 */
package org.dmfs.android.davpush.client;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import java.net.URI;
import java.util.Map;

/**
 * A merger to create and merge transport settings.
 * 
 */
class TransportMerger extends SerializerBase
{
	@Override
	public Object applyValue(ColumnKeys aKey, Object targetValue, ColumnKeys aSourceKey, Object aSourceValue,
		ConfigBase aConfig)
	{
		TransportSettings value = (TransportSettings) targetValue;
		// The cast target picks the typed overload below, which does the actual copy.
		applyValue(aKey, value, aSourceKey, aSourceValue, aConfig);
		return value;
	}
	
	
	/**
	 * A passed object is reset and reused, so it returns with ANY_TRANSPORT, a 1209600 second
	 * interval and an emptied property map; null gets a new object with the same defaults.
	 */
	public TransportSettings resetOrCreate(ColumnKeys<TransportSettings> aKey, TransportSettings aTargetValue,
		ConfigBase aConfig)
	{
		if (aTargetValue != null)
		{
			aTargetValue.reset();
			return aTargetValue;
		}
		return new TransportSettings();
	}
	
	
	/**
	 * Writes into aTargetValue, so the target must be non-null, such as one from obtain. Source
	 * keys are compared by identity with the DavPushProperties constants.
	 */
	public <V> TransportSettings applyValue(ColumnKeys<TransportSettings> aKey, TransportSettings aTargetValue,
		ColumnKeys<V> aSourceKey, V aSourceValue, ConfigBase aConfig)
	{
		if (aSourceKey == DavPushProperties.transportUri)
		{
			aTargetValue.uri = (URI) aSourceValue;
		}
		else if (aSourceKey == DavPushProperties.transportData)
		{
			aTargetValue.properties = (Map<ColumnKeys<?>, Object>) aSourceValue;
		}
		else if (aSourceKey == DavPushProperties.refreshInterval)
		{
			aTargetValue.expiration = (Integer) aSourceValue;
		}
		// Children with any other key leave the target unchanged.
		return aTargetValue;
	}


	@Override
	public Object obtain(ColumnKeys aKey, Object aTargetValue, ConfigBase aConfig)
	{
		return resetOrCreate(aKey, (TransportSettings) aTargetValue, aConfig);
	}
}
