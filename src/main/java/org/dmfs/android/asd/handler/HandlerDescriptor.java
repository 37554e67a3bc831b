/*
 * Reads the handler configuration into a list of HandlerDescriptor objects and turns each entry
 * into a live DiscoveryHandler on demand. The DESCRIPTOR key creates an empty list for the root
 * element and appends each child value that arrives under the HANDLER key. HANDLER creates a
 * descriptor, keeps its class attribute and collects the ProviderDescriptor values of its
 * children. getHandler later loads the named class by reflection and hands it the collected
 * providers.
 */
package org.dmfs.android.asd.handler;

import android.content.Context;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;

import java.util.ArrayList;
import java.util.List;


/**
 * A discovery handler in the handler configuration:
 * 
 * <pre>
 * &lt;handlers&gt;
 *     &lt;handler class="..."&gt;&lt;provider ... /&gt;&lt;/handler&gt;
 * &lt;/handlers&gt;
 * </pre>
 * 
 * The handler class has a public constructor (Context, List&lt;ProviderDescriptor&gt;) that takes the providers of its element.
 */
public final class HandlerDescriptor
{
	/**
	 * The root element, its value is the list of handlers.
	 */
	public final static ColumnKeys<List<HandlerDescriptor>> DESCRIPTOR = ColumnKeys.of(AttributeName.of("handlers"),
		new SerializerBase<List<HandlerDescriptor>>()
		{
			@Override
			public List<HandlerDescriptor> obtain(ColumnKeys<List<HandlerDescriptor>> key, List<HandlerDescriptor> intermediate, ConfigBase config)
			{
				return new ArrayList<HandlerDescriptor>();
			}


			@Override
			public <V> List<HandlerDescriptor> applyValue(ColumnKeys<List<HandlerDescriptor>> key, List<HandlerDescriptor> handlers,
				ColumnKeys<V> column, V value, ConfigBase config)
			{
				// Keys are compared by identity, so only values parsed under this exact HANDLER
				// key are added, and any other child element is ignored.
				if (column == HANDLER)
				{
					handlers.add((HandlerDescriptor) value);
				}
				return handlers;
			}
		}, null);

	private final static ColumnKeys<HandlerDescriptor> HANDLER = ColumnKeys.of(AttributeName.of("handler"), new SerializerBase<HandlerDescriptor>()
	{
		@Override
		public HandlerDescriptor obtain(ColumnKeys<HandlerDescriptor> key, HandlerDescriptor intermediate, ConfigBase config)
		{
			return new HandlerDescriptor();
		}


		@Override
		public HandlerDescriptor setProperty(ColumnKeys<HandlerDescriptor> key, HandlerDescriptor handler, AttributeName attribute, String value,
			ConfigBase config)
		{
			// Only the class attribute is kept; any other attribute passes through without effect.
			if ("class".equals(attribute.localName))
			{
				handler.mClassName = value;
			}
			return handler;
		}


		@Override
		public <V> HandlerDescriptor applyValue(ColumnKeys<HandlerDescriptor> key, HandlerDescriptor handler, ColumnKeys<V> column, V value,
			ConfigBase config)
		{
			if (column == ProviderDescriptor.DESCRIPTOR)
			{
				handler.mProviders.add((ProviderDescriptor) value);
			}
			return handler;
		}
	}, DESCRIPTOR);

	private String mClassName;

	private final List<ProviderDescriptor> mProviders = new ArrayList<ProviderDescriptor>();

	private DiscoveryHandler mHandler;


	/**
	 * Returns the handler, creating it on first use.
	 */
	public synchronized DiscoveryHandler getHandler(Context context)
	{
		if (mHandler == null)
		{
			try
			{
				// The handler is built once per descriptor and then cached, from the application
				// context rather than the caller's context, and it receives this descriptor's
				// provider list. The method is synchronized, so concurrent callers get the same
				// instance.
				mHandler = (DiscoveryHandler) Class.forName(mClassName).getConstructor(Context.class, List.class).newInstance(
					context.getApplicationContext(), mProviders);
			}
			catch (ReflectiveOperationException e)
			{
				// Any reflective failure becomes an unchecked exception, whether the class is
				// missing, it lacks a public (Context, List) constructor or that constructor
				// throws.
				throw new RuntimeException("can't create discovery handler " + mClassName, e);
			}
		}
		return mHandler;
	}
}
