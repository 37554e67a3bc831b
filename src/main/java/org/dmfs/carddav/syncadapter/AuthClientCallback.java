/*
 * Adapts an HttpAuthHandler to the ClientConfigurer callback. Each HTTP client passed to configure
 * is handed to the handler's accept method, and the sync adapter reference is only stored.
 */
package org.dmfs.carddav.syncadapter;

import org.apache.http.impl.client.AbstractHttpClient;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.davpush.ClientConfigurer;

/**
 * Callback to initialize the HttpClient used by our SyncAdapter.
 * 
 * 
 */
class AuthClientCallback implements ClientConfigurer
{
	final SyncAdapter syncAdapter;
	final HttpAuthHandler authenticator;


	AuthClientCallback(SyncAdapter syncAdapter, HttpAuthHandler authenticator)
	{
		this.syncAdapter = syncAdapter;
		this.authenticator = authenticator;
	}


	@Override
	public void configure(AbstractHttpClient httpclient)
	{
		// All client setup is delegated to the handler; nothing else is configured here.
		authenticator.accept(httpclient);
	}
}
