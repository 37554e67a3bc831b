package org.dmfs.android.davpush.config;

import java.net.URI;

/**
 * Gets the URI of a {@link PushHandlerConfig.Handler} instance.
 */
class HandlerUriGetter implements h.a.A.a.f_2.a_2<URI, PushHandlerConfig.Handler>
{
	@Override
	public URI a(h.a.A.b_2<PushHandlerConfig.Handler> key, PushHandlerConfig.Handler handler)
	{
		// A null handler yields a null URI instead of throwing.
		return handler == null ? null : handler.uri;
	}
}
