/*
 * Merges each invalid-topics child of a subscription-error into one set. Other keys leave the
 * target as it is.
 */
package org.dmfs.android.davpush.subscription;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import java.util.Set;

/**
 * A merger that collects the invalid topics of a subscription error.
 * 
 */
class InvalidTopicsMerger extends SerializerBase<Set<String>>
{
	@Override
	public <V> Set<String> applyValue(ColumnKeys<Set<String>> aKey, Set<String> aTargetValue, ColumnKeys<V> aSourceKey,
		V aSourceValue, ConfigBase aConfig)
	{
		if (aSourceKey == PushElements.invalidTopics)
		{
			Set<String> value = (Set<String>) aSourceValue;
			if (aTargetValue == null)
			{
				// The first set becomes the target, and later sets are added into it.
				return value;
			}
			aTargetValue.addAll(value);
			aConfig.recordValue(PushElements.invalidTopics, value);
		}
		return aTargetValue;
	}
}
