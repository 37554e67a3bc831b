/*
 * Parses a provider element of the handler configuration into a plain holder of its name and
 * domain attributes.
 */
package org.dmfs.android.asd.handler;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;


/**
 * A known provider in the handler configuration: <code>&lt;provider name="..." domain="..." /&gt;</code>.
 */
public final class ProviderDescriptor
{
	public final static ColumnKeys<ProviderDescriptor> DESCRIPTOR = ColumnKeys.of(AttributeName.of("provider"), new SerializerBase<ProviderDescriptor>()
	{
		@Override
		public ProviderDescriptor obtain(ColumnKeys<ProviderDescriptor> key, ProviderDescriptor intermediate, ConfigBase config)
		{
			return new ProviderDescriptor();
		}


		@Override
		public ProviderDescriptor setProperty(ColumnKeys<ProviderDescriptor> key, ProviderDescriptor provider, AttributeName attribute, String value,
			ConfigBase config)
		{
			// Other attributes are ignored. A missing attribute leaves its field null, and
			// WellKnownHandler.getServer skips a provider whose domain is null.
			if ("name".equals(attribute.localName))
			{
				provider.name = value;
			}
			else if ("domain".equals(attribute.localName))
			{
				provider.domain = value;
			}
			// The same instance is returned each time, so a repeated attribute overwrites the
			// earlier value.
			return provider;
		}
	}, null);

	public String name;

	public String domain;
}
