package org.dmfs.android.davpush;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Lets the caller adjust the HTTP client before a subscribe request; PushService skips it for the
 * host gateway.example.
 */
public interface ClientConfigurer {

	/**
	 * This method is called shortly before the request is sent. It allows to modify the {@link AbstractHttpClient} before sending the request.
	 */
	public void configure(AbstractHttpClient client);
}
