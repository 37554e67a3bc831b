package org.dmfs.android.davpush.client;

import java.net.URI;
import java.util.Map;

/**
 * A merger to create and merge transport settings.
 * 
 */
class TransportMerger extends h.a.A.a.a_2
{
	@Override
	public Object a(h.a.A.b_2 aKey, Object targetValue, h.a.A.b_2 aSourceKey, Object aSourceValue,
		h.a.A.b.a_2 aConfig)
	{
		// The target is reused in place, so the returned object is the one passed in.
		TransportSettings value = (TransportSettings) targetValue;
		applyValue(aKey, value, aSourceKey, aSourceValue, aConfig);
		return value;
	}
	
	
	/**
	 * Reuses an existing settings object after resetting it; a new one is created only when there
	 * is none.
	 */
	public TransportSettings resetOrCreate(h.a.A.b_2<TransportSettings> aKey, TransportSettings aTargetValue,
		h.a.A.b.a_2 aConfig)
	{
		if (aTargetValue != null)
		{
			aTargetValue.a();
			return aTargetValue;
		}
		return new TransportSettings();
	}
	
	
	public <V> TransportSettings applyValue(h.a.A.b_2<TransportSettings> aKey, TransportSettings aTargetValue,
		h.a.A.b_2<V> aSourceKey, V aSourceValue, h.a.A.b.a_2 aConfig)
	{
		// Source keys are compared by identity, so only the exact DavPushProperties constants are
		// picked up; other children leave the target unchanged.
		if (aSourceKey == DavPushProperties.transportUri)
		{
			aTargetValue.uri = (URI) aSourceValue;
		}
		else if (aSourceKey == DavPushProperties.transportData)
		{
			// Replaces any earlier transport data map instead of merging into it.
			aTargetValue.properties = (Map<h.a.A.b_2<?>, Object>) aSourceValue;
		}
		else if (aSourceKey == DavPushProperties.refreshInterval)
		{
			aTargetValue.expiration = (Integer) aSourceValue;
		}
		return aTargetValue;
	}


	@Override
	public Object b(h.a.A.b_2 aKey, Object aTargetValue, h.a.A.b.a_2 aConfig)
	{
		return resetOrCreate(aKey, (TransportSettings) aTargetValue, aConfig);
	}
}
