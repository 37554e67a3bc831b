package org.dmfs.android.davpush.client;

import app.client.xml.ColumnKeys;
import app.xml.handlers.MapHandler;
import java.net.URI;

/**
 * A reducer to get the URI from a {@link org.dmfs.android.davpush.client.TransportSettings}. It's used to build the map of supported transports by their URIs.
 * 
 */
class TransportUriGetter implements MapHandler.KeyGetter<URI, TransportSettings>
{
	/**
	 * Keys each transport by its URI. A transport without a transport-uri child keeps the default
	 * ANY_TRANSPORT, so all such transports share that one key.
	 */
	@Override
	public URI getKey(ColumnKeys<TransportSettings> key, TransportSettings value)
	{
		return value.getTransportUri();
	}
}
