/*
 * Supplies the map key for each PushHandlerConfig.Handler, so handlers are keyed by their uri
 * attribute.
 */
package org.dmfs.android.davpush.config;

import app.client.xml.ColumnKeys;
import app.xml.handlers.MapHandler;
import java.net.URI;

/**
 * Gets the URI of a {@link PushHandlerConfig.Handler} instance.
 */
class HandlerUriGetter implements MapHandler.KeyGetter<URI, PushHandlerConfig.Handler>
{
	@Override
	public URI getKey(ColumnKeys<PushHandlerConfig.Handler> key, PushHandlerConfig.Handler handler)
	{
		// A null handler yields a null key.
		return handler == null ? null : handler.uri;
	}
}
