package org.dmfs.android.davpush.subscription;

import java.util.Set;

/**
 * A merger that collects the invalid topics of a subscription error.
 * 
 */
class InvalidTopicsMerger extends h.a.A.a.a_2<Set<String>>
{
	@Override
	public <V> Set<String> a(h.a.A.b_2<Set<String>> aKey, Set<String> aTargetValue, h.a.A.b_2<V> aSourceKey,
		V aSourceValue, h.a.A.b.a_2 aConfig)
	{
		// Children other than invalid-topics leave the target unchanged, which may be null.
		if (aSourceKey == PushElements.invalidTopics)
		{
			Set<String> value = (Set<String>) aSourceValue;
			if (aTargetValue == null)
			{
				// The first set becomes the target itself; later sets are added into it.
				return value;
			}
			aTargetValue.addAll(value);
			aConfig.a(PushElements.invalidTopics, value);
		}
		return aTargetValue;
	}
}
